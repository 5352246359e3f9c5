/*
 * Handles the playback buttons of MainScreen, with kind picking the action. The actions are: seek
 * back or forward by 5000 in page.lastChangeTime, toggle play, show the graph log, open the
 * current position in graph mode, or share the log files. The seek kinds first update the position
 * and then call page.seekSpot to act on it.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;
import com.zalrelia.core.LogFiles;
import com.zalrelia.core.LogDefinition;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LogPlaybackAction implements Function0 {
    public final int kind;
    public final MainScreen page;

    public LogPlaybackAction(MainScreen page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    // jump back 5 s, not before the start
                    MainScreen page = this.page;
                    // Example: at 3200 the result is -1800, so the position becomes 0.
                    long position = page.lastChangeTime - 5000;
                    page.lastChangeTime = position < 0L ? 0L : position;
                    page.seekSpot();
                    break;
                }
            case 1:
                this.page.togglePlay();
                break;
            case 2:
                {
                    // jump ahead 5 s, not past the end
                    MainScreen page = this.page;
                    LogDefinition playback = page.playback;
                    // Without a loaded playback there is no end to clamp to, so the position stays
                    // put and only seekSpot runs.
                    if (playback != null) {
                        long position = page.lastChangeTime + 5000;
                        long end = playback.getDuration();
                        // Example: at 58000 with a duration of 60000, the sum 63000 is held to
                        // 60000.
                        page.lastChangeTime = position > end ? end : position;
                    }
                    page.seekSpot();
                    break;
                }
            case 3:
                this.page.showGraphLog();
                break;
            case 4:
                {
                    MainScreen page = this.page;
                    LogDefinition playback = page.playback;
                    if (playback != null) {
                        // Playback is paused first, so it has stopped before the log is handed to
                        // the page helper at lastChangeTime.
                        if (page.playing) {
                            page.togglePlay();
                        }
                        page.pageHelper().loadLog(playback, page.logFile, page.lastChangeTime);
                        page.setGraphMode(true);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    MainScreen page = this.page;
                    File file = page.logFile;
                    MainActivity activity = page.activity;
                    if (file != null) {
                        // Shares the files LogFiles.listFor finds for this log; a log with a null
                        // logFile gets a message instead.
                        activity.shareFiles(LogFiles.listFor(file));
                    } else {
                        activity.showMessage("Nothing to share", "This log isn't saved as a file.");
                    }
                    return Unit.INSTANCE;
                }
        }
        return Unit.INSTANCE;
    }
}
