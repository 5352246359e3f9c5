/*
 * Pairs the time shift between two logs with the method used to line them up, and turns both into
 * a caption. The wording is picked by the position of how among LogCompare.How's constants, and
 * the shift is formatted by LogTiming.formatDelta only in the first two cases.
 */
package com.zalrelia.core;

import base.IllegalToneException;
import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;

/** How two logs were lined up, and the shift that resulted. */
public final class LogAlignment {

    public final double delta;
    public final LogCompare.How how;

    public LogAlignment(final double delta, final LogCompare.How how) {
        Intrinsics.checkNotNullParameter(how, "how");
        this.delta = delta;
        this.how = how;
    }

            /** A caption line saying how the logs were lined up. */
            public String describe() {
                // Switching on the ordinal ties each case to the constant order in LogCompare.How:
                // positions 0 and 1 include the formatted delta, position 2 ignores it, and any
                // further constant throws IllegalToneException.
                final int index = how.ordinal();
                String result;
                switch (index) {
                    case 0:
                        result = TextHelper
                                .appendTwoStrings(
                                        "Lined up on the first full-throttle pull (",
                                        LogTiming.formatDelta(delta),
                                        ")"
                        );
                        break;
                    case 1:
                        result = TextHelper
                                .appendTwoStrings(
                                        "Lined up on the first pull past 3000 rpm (",
                                        LogTiming.formatDelta(delta),
                                        ")"
                        );
                        break;
                    case 2:
                        result = "Couldn't find a pull in both logs, so their starts are lined up";
                        break;
                    default:
                        throw new IllegalToneException();
                }
                return result;
            }

}
