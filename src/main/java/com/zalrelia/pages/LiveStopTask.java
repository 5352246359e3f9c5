package com.zalrelia.pages;

import app.tasks.TextHelper;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

/**
 * Runs on the page's thread once live data (action 0) or the log recording (any other action)
 * stopped with an error.
 */
public final class LiveStopTask implements Runnable {
  public final int action;
  public final MainScreen page;
  public final Exception error;

  public LiveStopTask(MainScreen page, Exception error, int action) {
    this.action = action;
    this.page = page;
    this.error = error;
  }

  @Override
  public void run() {
    switch (action) {
      case 0: {
        // Cleared first, so every outcome below, including the refused early return, leaves live
        // data marked as stopped.
        page.liveRunning = false;
        // A refusal is never retried: the reason is logged and shown, and pendingCount and the
        // logging state stay as they are.
        if (error instanceof LivePage$LiveRefused) {
          LivePage$LiveRefused r = (LivePage$LiveRefused) error;
          TextHelper.logPair("Live data refused: ", r.reason, page.activity);
          page.showError(r.reason);
          return;
        }
        // Try again when the page is not in showAll mode, had live data or was already
        // retrying, and fewer than 10 retries were made.
        boolean retry = !page.showAll
            && (page.gaugeCount > 0 || page.pendingCount > 0)
            && page.pendingCount < 10;
        if (retry) {
          // Incremented before the messages, so the first retry reads "1 of 10"; once pendingCount
          // reaches 10 the retry condition fails.
          page.pendingCount++;
          page.activity.logMessage("Live data cut off (" + error.getMessage()
              + "), trying again (" + page.pendingCount + " of 10)");
          page.setStatusMessage(
              true, "Connection lost \u00b7 trying again (" + page.pendingCount + " of 10)\u2026");
          page.refreshLayout();
          // Reposts the container after 2 seconds; pendingCount keeps counting until a stop that
          // doesn't retry.
          page.handler.postDelayed(page.container, 2000L);
          return;
        }
        // Whether live data had been flowing or retries were running before giving up.
        boolean wasLive = page.gaugeCount > 0 || page.pendingCount > 0;
        if (page.pendingCount > 0) {
          page.activity.logMessage("Gave up reconnecting after " + page.pendingCount + " tries");
        }
        // Reset so the next cut-off starts its retry count from zero.
        page.pendingCount = 0;
        if (wasLive && !page.showAll) {
          page.setStatusMessage(true, "Connection lost \u00b7 live data stopped");
          // Only when nothing is being replayed.
          if (page.playback == null) {
            page.liveValues = e.a0.a;
            page.openSession();
          }
        } else {
          page.setStatusMessage(false, null);
        }
        page.refreshLayout();
        // A null message is shown as "unknown problem".
        String message = error.getMessage();
        ViewFactory.showStatus(
            page.statusText,
            "Logging stopped: ".concat(message == null ? "unknown problem" : message),
            Tone.WARN);
        page.setLoggingActive(false);
        return;
      }
      // Any nonzero action is a write failure of the recording; a null message is shown as
      // "storage error".
      default: {
        page.setLoggingActive(false);
        page.refreshLayout();
        MainActivity activity = page.activity;
        String message = error.getMessage();
        activity.showAlert("Recording stopped",
            "The log couldn't be written (" + (message == null ? "storage error" : message)
                + "). Everything up to now was saved. Check that your phone has free space.");
        return;
      }
    }
  }
}
