package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoCar;

import app.tasks.PageAction;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainScreen screen;
    public final q.n_2 firstRef;
    public final q.n_2 secondRef;
    public final TextView summaryView;
    public final TextView detailView;

    public ClickHandler(MainScreen screen, q.n_2 firstRef, q.n_2 secondRef, TextView summaryView, TextView detailView, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.firstRef = firstRef;
        this.secondRef = secondRef;
        this.summaryView = summaryView;
        this.detailView = detailView;
    }

    @Override
    public final void onClick(View p0) {
        switch (this.kind) {
            case 0:
                // firstRef must hold the DynoCar here; secondRef supplies the ratio info.
                new DynoCarDialog(this.screen.activity, (DynoCar) this.firstRef.b, MainScreen.findRatioInfo(this.secondRef), new ActionHandler(this.firstRef, this.screen, this.summaryView, this.detailView, this.secondRef)).show();
                return;
            default: {
                MainScreen page = this.screen;
                // Vehicles list: the edit, select and refresh actions are built first and handed
                // to the rebuilder.
                LambdaAction editAction = new LambdaAction(page, this.firstRef, 13);
                DialogActionTask selectAction = new DialogActionTask(this.secondRef, page, this.summaryView, this.detailView, 8);
                LabelUpdateTask refreshAction = new LabelUpdateTask(page, this.summaryView, this.detailView, 0);
                LinearLayout layout = page.uiBuilder.column(20, 6);
                q.n_2 dialogRef = new q.n_2();
                q.n_2 rebuildRef = new q.n_2();
                // The list rebuilder reaches itself through its ref so it can redraw after edits
                PageAction rebuild = new PageAction(layout, page, dialogRef, editAction, rebuildRef, refreshAction, selectAction);
                // The ref must be filled before the first build, or the rebuilder could not redraw
                // itself.
                rebuildRef.b = rebuild;
                rebuild.perform();
                MainActivity activity = page.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Vehicles");
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(layout);
                AlertDialog dialog = builder.setView(scrollView).setNegativeButton("Close", null).show();
                // dialogRef is set only after show(), so nothing run by the first build can reach
                // the dialog yet.
                dialogRef.b = dialog;
                return;
            }
        }
    }
}
