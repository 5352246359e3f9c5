package com.zalrelia.pages;

import android.widget.SeekBar;

import app.tasks.UiTask;

/**
 * Seek bar of a replayed log: dragging moves the playback position, and the pending update
 * is held back while the bar is touched and rescheduled 4 seconds after release.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  public final MainScreen page;
  public final UiTask pendingUpdate;

  public SeekBarListener(MainScreen page, UiTask pendingUpdate) {
    this.page = page;
    this.pendingUpdate = pendingUpdate;
  }

  @Override
  public void onProgressChanged(SeekBar bar, int progress, boolean user) {
    // Only user drags move playback; progress set from code, or a drag with no playback, changes
    // nothing.
    if (user && page.playback != null) {
      // Progress is read as per-mille of getStartTime(): 60000 at progress 250 gives 15000.
      page.lastChangeTime = page.playback.getStartTime() * progress / 1000;
      page.updatePlayback();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar bar) {
    page.handler.removeCallbacks(pendingUpdate);
  }

  @Override
  public void onStopTrackingTouch(SeekBar bar) {
    // Removed before posting, so only one pending update is ever queued.
    page.handler.removeCallbacks(pendingUpdate);
    page.handler.postDelayed(pendingUpdate, 4000L);
  }
}
