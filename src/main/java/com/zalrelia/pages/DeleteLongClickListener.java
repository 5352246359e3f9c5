/*
 * Long-pressing a math item asks for confirmation before deleting it. Delete passes the helper,
 * the item and the progress listener to DialogClickHandler with code 3; Cancel does nothing.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;

import app.tasks.DialogClickHandler;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.MathDef;

public final class DeleteLongClickListener implements View.OnLongClickListener {
    public final DynoHelper dynoHelper;
    public final MathDef item;
    public final StageProgressListener handler;

    public DeleteLongClickListener(DynoHelper app, MathDef item, StageProgressListener handler) {
        this.dynoHelper = app;
        this.item = item;
        this.handler = handler;
    }

    @Override
    public final boolean onLongClick(View view) {
        DynoHelper dynoHelper = this.dynoHelper;
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) dynoHelper.context);
        MathDef item = this.item;
        String name = item.name;
        // When w.g_2.M(name) holds, the title uses "Math " plus the item's mathId instead of its
        // name.
        builder.setTitle("Delete “" + (w.g_2.M(name) ? TextHelper.appendInt("Math ", item.mathId) : name) + "”?")
                .setMessage("It's taken off the graph and won't show up on any log.")
                .setPositiveButton("Delete", new DialogClickHandler(dynoHelper, item, this.handler, 3)).setNegativeButton("Cancel", null).show();
        // Returning true marks the long press as handled, so Android does not also deliver a
        // normal click.
        return true;
    }
}
