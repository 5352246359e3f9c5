/*
 * Handles a dialog being dismissed, with the action chosen by kind. Kind 0 removes a live-data
 * handler from FrameRecorder's listeners, 1 clears a flash page's in-progress flag, and any other
 * kind clears the MS41 flash pages' busy flag.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.core.LiveFeed$Source;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // target must be the type the chosen kind casts it to, or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                LiveDataHandler handler = (LiveDataHandler) this.target;
                LiveFeed$Source source = com.zalrelia.core.FrameRecorder.source;
                com.zalrelia.core.FrameRecorder.listeners.remove(handler);
                return;
            case 1:
                ((FlashPage) this.target).flashInProgress = false;
                return;
            default:
                ((Ms41FlashPages) this.target).busy = false;
                return;
        }
    }
}
