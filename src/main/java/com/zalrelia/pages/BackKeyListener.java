/*
 * Dialog key listener that, while the main screen is in editing mode, intercepts the Back key and
 * runs the given action once the key is released, instead of letting the dialog handle Back.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final MainScreen screen;
    public final ApplyTuneAction dialog;

    public BackKeyListener(MainScreen screen, ApplyTuneAction dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Back key (4) is swallowed while editing; the action runs on key up (1)
        if (keyCode == 4 && screen.editing) {
            if (event.getAction() == 1) {
                dialog.invoke();
            }
            // Returning true on both key down and key up consumes the whole press, so the dialog
            // never sees Back while editing.
            return true;
        }
        return false;
    }
}
