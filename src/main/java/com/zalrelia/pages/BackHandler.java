/*
 * Decides what a system back gesture does for a dialog tied to the main screen. While the screen's
 * editing flag is set, back runs the close action; otherwise it dismisses the dialog.
 */
package com.zalrelia.pages;

import android.app.Dialog;
import android.window.OnBackInvokedCallback;

public final class BackHandler implements OnBackInvokedCallback {
    public final MainScreen page;
    public final ApplyTuneAction onClose;
    public final Dialog dialog;

    public BackHandler(MainScreen page, ApplyTuneAction onClose, Dialog dialog) {
        this.page = page;
        this.onClose = onClose;
        this.dialog = dialog;
    }

    @Override
    public final void onBackInvoked() {
        // The flag is read on every gesture, so it reflects the screen's state at that moment, not
        // when the handler was created.
        if (this.page.editing) {
            this.onClose.invoke();
        } else {
            this.dialog.dismiss();
        }
    }
}
