package com.zalrelia.pages;

import android.content.DialogInterface;

public final class DialogSelectListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GraphPage owner;

    public DialogSelectListener(GraphPage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface view, int i) {
        switch (this.kind) {
            // Kind 0 moves the cursor to mark i; any other kind clears all marks.
            case 0:
                owner.graphView.moveCursor(((Number) owner.marks.get(i)).doubleValue(), true);
                owner.graphView.centerCursorIfHidden();
                break;
            default:
                owner.clearMarks();
                break;
        }
    }
}
