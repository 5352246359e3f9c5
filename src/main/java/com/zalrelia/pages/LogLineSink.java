/*
 * Forwards each string it receives to logMessage on the stored M3FlashPage viewer's activity and
 * returns kotlin.Unit.INSTANCE.
 */
package com.zalrelia.pages;

/** Passes log lines to the activity's log. */
public final class LogLineSink implements p.l_2 {
    public final int kind;
    public final M3FlashPage viewer;
    public LogLineSink(M3FlashPage viewer, int kind) { this.kind = kind; this.viewer = viewer; }
    @Override public final Object b(Object o) {
        int kind = this.kind;
        String line = (String) o;
        // Every kind runs the same code, after a null check on the line that throws if the line is
        // null.
        switch (kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
                viewer.activity.logMessage(line);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
                viewer.activity.logMessage(line);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
