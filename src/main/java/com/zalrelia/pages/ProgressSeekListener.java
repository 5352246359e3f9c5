/*
 * Seek bar listener that, for changes made by the user while a playback log is loaded, moves the
 * screen's playback position in step with the bar and refreshes playback.
 */
package com.zalrelia.pages;

import android.widget.SeekBar;

import com.zalrelia.core.LogDefinition;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainScreen screen;

    public ProgressSeekListener(MainScreen bmwScreen) {
        this.screen = bmwScreen;
    }

    @Override
    public final void onProgressChanged(SeekBar s, int p, boolean fromUser) {
        LogDefinition lock;
        if (fromUser && (lock = screen.playback) != null) {
            // Scales the log's getStartTime value by progress over 1000; for example, 60000 at
            // progress 250 gives 15000.
            screen.lastChangeTime = (lock.getStartTime() * p) / 1000;
            screen.updatePlayback();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar s) {
    }
}
