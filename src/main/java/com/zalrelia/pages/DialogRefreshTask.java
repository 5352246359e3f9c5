/*
 * A Runnable that rebuilds the code list in an AlertDialog by calling DiagnosticsPage.showCodeList
 * with the captured label, layout, list and expanded flag, always passing null and false as the
 * last two arguments.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/* Redraws the code list inside the given dialog. */
public final class DialogRefreshTask implements Runnable {
    public final int kind;
    public final DiagnosticsPage owner;
    public final AlertDialog dialog;
    public final TextView view;
    public final LinearLayout layout;
    /**
     * Raw list handed to showCodeList as it is; its element type is not checked here.
     */
    public final ArrayList list;
    public final boolean expanded;

    public DialogRefreshTask(DiagnosticsPage diagnosticsPage, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, ArrayList arrayList, boolean z, int n) {
        this.kind = n;
        this.owner = diagnosticsPage;
        this.dialog = alertDialog;
        this.view = textView;
        this.layout = linearLayout;
        this.list = arrayList;
        this.expanded = z;
    }

    @Override
    public void run() {
        // Kind 0 and every other value reach the same showCodeList call. In each branch,
        // checkNotNull throws before the call if the dialog is null.
        switch (kind) {
            case 0:
                AlertDialog alert2 = dialog;
                Intrinsics.checkNotNull(alert2);
                owner.showCodeList(alert2, view, layout, list, expanded, null, false);
                return;
            default:
                AlertDialog alert = dialog;
                Intrinsics.checkNotNull(alert);
                owner.showCodeList(alert, view, layout, list, expanded, null, false);
                return;
        }
    }
}
