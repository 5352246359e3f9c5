/*
 * One-argument callback that forwards each string it receives to the FlashPage's activity log.
 * Every mode, from 0 through 8 and the default, runs the same two steps: a Kotlin null check on
 * the argument under the name "it", then logMessage with that string. The result is Unit in each
 * case.
 */
package com.zalrelia.pages;

import kotlin.Unit;
import p.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LogForwardingFunction implements Function1 {
    // Selects which of the merged bodies runs
    public final int mode;
    /**
     * Only its activity field is used, and it is read on each call rather than stored here.
     */
    public final FlashPage log;

    public LogForwardingFunction(FlashPage flashPage, int i) {
        this.mode = i;
        this.log = flashPage;
    }

    @Override
    public final Object invoke(Object part) {
        switch (this.mode) {
            case 0:
                // A non-String argument fails the cast with ClassCastException, and a null one
                // fails checkNotNullParameter, so logMessage never receives null.
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 1:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 2:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 3:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 4:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 5:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 6:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 7:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            case 8:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
            default:
                Intrinsics.checkNotNullParameter((String) part, "it");
                this.log.activity.logMessage((String) part);
                break;
        }
        // Unit.INSTANCE satisfies Function1's object return type.
        return Unit.INSTANCE;
    }
}
