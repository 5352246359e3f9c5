/*
 * Dialog button listener that starts an update on ConnectTunePage with the byte buffer and
 * DataBlock it was built with; the index of the pressed button is never read.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.core.DataBlock;

public final class ByteWriteClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ConnectTunePage screen;
    public final byte[] out;
    public final DataBlock range;

    public ByteWriteClickListener(ConnectTunePage screen, byte[] out, DataBlock range, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.out = out;
        this.range = range;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both branches make the same call with a null third argument, so the mode does not change
        // the outcome.
        switch (this.mode) {
            case 0: {
                this.screen.startUpdate(this.out, this.range, null);
                return;
            }
            default: {
                this.screen.startUpdate(this.out, this.range, null);
                return;
            }
        }
    }
}
