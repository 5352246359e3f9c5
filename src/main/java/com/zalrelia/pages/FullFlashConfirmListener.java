/*
 * Handles the confirm click for an MS45 flash. If full flash isn't selected, it starts the flash
 * at once with the full-flash flag false, passing the tune, ident and attack flag straight
 * through. If it is selected, it first shows a second warning about erasing the whole program.
 * That dialog's Yes button hands the same values to FlashActionListener mode 1, while both Cancel
 * and backing out go to CancelListener, in modes 0 and 1.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class FullFlashConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Fixed when the listener is built, so the choice reflects the state at that moment, not at
     * click time.
     */
    public final boolean isFullFlashSelected;
    public final FlashPanel flashPanel;
    public final com.zalrelia.core.Ms45Tune ms45Tune;
    public final com.zalrelia.core.Ms45Ident ms45Ident;
    public final boolean attackChecked;

    public FullFlashConfirmListener(boolean isFullFlashSelected, FlashPanel flashPanel, com.zalrelia.core.Ms45Tune ms45Tune, com.zalrelia.core.Ms45Ident ms45Ident, boolean attackChecked) {
        this.isFullFlashSelected = isFullFlashSelected;
        this.flashPanel = flashPanel;
        this.ms45Tune = ms45Tune;
        this.ms45Ident = ms45Ident;
        this.attackChecked = attackChecked;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean isFullFlashSelected = this.isFullFlashSelected;
        FlashPanel flashPanel = this.flashPanel;
        com.zalrelia.core.Ms45Tune ms45Tune = this.ms45Tune;
        com.zalrelia.core.Ms45Ident ms45Ident = this.ms45Ident;
        boolean attackChecked = this.attackChecked;
        if (!isFullFlashSelected) {
            // The third argument is the full-flash flag, false on this path.
            flashPanel.startFlash(ms45Tune, ms45Ident, false, attackChecked);
        } else {
            new AlertDialog.Builder(flashPanel.activity).setTitle("⚠ Rewrite the program?").setMessage("A full flash erases the DME's whole program and writes this 1 MB file's program plus its 448 KB MPC image, then the tune. The boot area is never touched, but if this fails half way the car won't start until it's flashed again.\n\nOnly do this with a battery charger on and a full read of THIS car saved.").setPositiveButton("Yes, flash program + tune", new FlashActionListener(flashPanel, ms45Tune, ms45Ident, attackChecked, 1)).setNegativeButton("Cancel", new CancelListener(flashPanel, 0)).setOnCancelListener(new CancelListener(flashPanel, 1)).show();
        }
    }
}
