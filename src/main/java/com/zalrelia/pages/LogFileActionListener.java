/*
 * Acts on a finished log file when a dialog button is clicked. The constructor used sets the mode:
 * mode 0 shares the file, and mode 1 deletes it, deletes the screen's logFile3 if one is set, and
 * logs the discard.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;
import com.zalrelia.core.TuneUtil;

import java.io.File;

/**
 * Shares a finished log (mode 0) or discards it (mode 1).
 */
public final class LogFileActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainScreen screen;
    public final File file;

    /**
     * The (screen, file) argument order selects sharing.
     */
    public LogFileActionListener(MainScreen screen, File f) {
        this.mode = 0;
        this.screen = screen;
        this.file = f;
    }

    /**
     * The (file, screen) argument order selects discarding.
     */
    public LogFileActionListener(File f, MainScreen screen) {
        this.mode = 1;
        this.file = f;
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.screen.activity;
                File f = this.file;
                activity.shareFiles(TuneUtil.singleList(f));
                return;
            default:
                File file = this.file;
                // The result of delete() is not checked, so "Log discarded" is logged even when a
                // deletion fails.
                file.delete();
                MainScreen mainScreen = this.screen;
                // logFile3 is read at click time, not when the listener is built.
                File file2 = mainScreen.logFile3;
                if (file2 != null) {
                    file2.delete();
                }
                mainScreen.activity.logMessage("Log discarded");
                return;
        }
    }
}
