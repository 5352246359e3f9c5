/*
 * Stateless one-argument function whose behaviour is chosen by mode. Modes 0 to 4 turn the input
 * into text. Modes 5 to 10 check the argument or run a side effect and return Unit. Every other
 * mode returns whether the input is null.
 */
package com.zalrelia.pages;

import java.util.Arrays;

import com.zalrelia.core.Fix;
import com.zalrelia.core.HexPair;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.ListenerNotifier;
import com.zalrelia.ui.ViewInvalidation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.tasks.TextHelper;

public final class ValueConverter implements Function1 {
    // Selects which of the merged bodies runs
    public final int mode;

    public ValueConverter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.mode) {
            case 0:
                Fix fix = (Fix) input;
                Intrinsics.checkNotNullParameter(fix, "it");
                // The format ends with a space and %04X, so corrected prints as at least four
                // upper-case hex digits with zero padding. For example, 31 prints as 001F. A
                // corrected value that is not an integral type makes String.format throw
                // IllegalFormatConversionException.
                return String.format(TextHelper.concatStrings(fix.name, " %04X"), Arrays.copyOf(new Object[]{fix.corrected}, 1));
            case 1:
                HexPair hex = (HexPair) input;
                Intrinsics.checkNotNullParameter(hex, "it");
                return hex.label;
            case 2:
                // Mode 2 divides by 1000 before formatting with 0 as the second argument, while
                // modes 3 and 4 format the value unscaled. The input must be a Double, and other
                // Number types throw ClassCastException.
                return TuneUtil.formatFixedString(((Double) input).doubleValue() / 1000, 0);
            case 3:
                return TuneUtil.formatFixedString(((Double) input).doubleValue(), 0);
            case 4:
                return TuneUtil.formatFixedString(((Double) input).doubleValue(), 0);
            case 5:
                // Modes 5, 8, 9 and 10 only enforce a non-null String argument and then return
                // Unit.
                Intrinsics.checkNotNullParameter((String) input, "it");
                return Unit.INSTANCE;
            case 6:
                Intrinsics.checkNotNullParameter((String) input, "msg");
                ViewInvalidation.formatter.invoke((String) input);
                return Unit.INSTANCE;
            case 7:
                // The integer is wrapped in a ListenerNotifier and posted to mainHandler, so that
                // work runs later on the handler's thread, not within this call.
                ViewInvalidation.mainHandler.post(new ListenerNotifier(((Integer) input).intValue()));
                return Unit.INSTANCE;
            case 8:
                Intrinsics.checkNotNullParameter((String) input, "it");
                return Unit.INSTANCE;
            case 9:
                Intrinsics.checkNotNullParameter((String) input, "it");
                return Unit.INSTANCE;
            case 10:
                Intrinsics.checkNotNullParameter((String) input, "it");
                return Unit.INSTANCE;
            default:
                // This covers every mode above 10 and any negative mode. It never throws, and it
                // returns the null test boxed as a Boolean.
                return Boolean.valueOf(input == null);
        }
    }
}
