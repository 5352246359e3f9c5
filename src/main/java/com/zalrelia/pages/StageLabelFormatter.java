/*
 * Turns one flash stage into a display line. Stages before the current index get a tick, the
 * current stage gets a play mark, and the rest get a dot. The stage label follows, and only the
 * current stage adds byte progress.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Ms41Flasher$Stage;

import app.tasks.TextHelper;

import java.util.List;

/** Builds a flash stage's label: done, current (with byte progress) or pending. */
public final class StageLabelFormatter implements p.l_2 {
    public final List stages;
    public final int currentIndex;
    public final int totalBytes;
    public final int sentBytes;
    public StageLabelFormatter(List stages, int currentIndex, int totalBytes, int sentBytes) { this.stages = stages; this.currentIndex = currentIndex; this.totalBytes = totalBytes; this.sentBytes = sentBytes; }
    @Override public final Object b(Object o) {
        Ms41Flasher$Stage stage = (Ms41Flasher$Stage) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "s");
        // A stage not in the list gives -1, which counts as done whenever currentIndex is 0 or
        // more.
        int indexOf = stages.indexOf(stage);
        int currentIndex = this.currentIndex;
        String prefix = indexOf < currentIndex ? "\u2714 " : indexOf == currentIndex ? "\u25b6 " : "\u00b7 ";
        String label = stage.getLabel();
        int totalBytes;
        String progress;
        // Progress appears only when totalBytes is positive. For example, 512 of 2048 gives the
        // pieces "  (", 512, " / ", 2048 and " bytes)".
        if (indexOf == currentIndex && (totalBytes = this.totalBytes) > 0) {
            progress = TextHelper.concatTwoInts(sentBytes, totalBytes, "  (", " / ", " bytes)");
        } else {
            progress = "";
        }
        return TextHelper.concatThree(prefix, label, progress);
    }
}
