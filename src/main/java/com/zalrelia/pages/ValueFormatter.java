/*
 * Single-argument function whose kind, fixed at construction, picks a mapping from a domain object
 * or number to display text, a sort key or a converted value. Kinds 0 to 28 have their own cases,
 * and every other kind uses the default. Each case casts the argument to the type it expects, so a
 * mismatched kind throws ClassCastException, and most object cases also reject null.
 */
package com.zalrelia.pages;

import com.zalrelia.core.ScaleListener;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.Diagnostic;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.HexPair;
import com.zalrelia.core.StockTuneChecker;
import com.zalrelia.core.NamedStamp;
import com.zalrelia.core.TuneItem;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.tasks.TextHelper;

public final class ValueFormatter implements p.l_2 {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0:
                // Builds a key such as channel:STYLE or channel:STYLE:sub from the gauge slot; the
                // sub part is added only when sub is non-null.
                GaugeSlot layoutMode = (GaugeSlot) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layoutMode, "it");
                String channelId = layoutMode.channelId;
                String name = layoutMode.style.name();
                String sub = layoutMode.sub;
                String suffix = "";
                if (sub != null) {
                    String withColon = ":".concat(sub);
                    if (withColon != null) {
                        suffix = withColon;
                    }
                }
                return TextHelper.concatFour(channelId, ":", name, suffix);
            case 1:
                ((Number) obj).intValue();
                // Kind 1 ignores its number and always yields 0.
                List list = MainScreen.defaultList;
                return Integer.valueOf(0);
            case 2:
                // Kinds 2 and 3 step an integer down or up by one.
                return Integer.valueOf(((Number) obj).intValue() - 1);
            case 3:
                return Integer.valueOf(((Number) obj).intValue() + 1);
            case 4:
                // psi to kPa
                double doubleValue = ((Number) obj).doubleValue();
                // 10 psi gives 68.9476 kPa.
                return Double.valueOf(doubleValue * 6.89476d);
            case 5:
                // psi to bar
                double doubleValue2 = ((Number) obj).doubleValue();
                // 29.0076 psi gives 2.0 bar.
                return Double.valueOf(doubleValue2 / 14.5038d);
            case 6:
                // Celsius to Fahrenheit
                return Double.valueOf((((Number) obj).doubleValue() * 9.0d) / 5.0d + 32.0d);
            case 7:
                Double value = (Double) obj;
                // Rounds to a whole number with US formatting, so 12.6 gives 13 whatever the
                // device locale.
                String format = String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{value}, 1));
                value.doubleValue();
                return format;
            case 8:
                GridModel gridModel = (GridModel) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gridModel, "it");
                // The label comes from the description through w.g_2.O and v.g_2.p. The title
                // replaces it when that gives null, a text that w.g_2.M flags, or a text of 70 or
                // more characters.
                String label = (String) v.g_2.p(w.g_2.O(gridModel.description));
                if (label != null) {
                    if (w.g_2.M(label) || label.length() >= 70) {
                        label = null;
                    }
                    if (label == null) {
                        label = gridModel.title;
                    }
                } else {
                    label = gridModel.title;
                }
                return "• ".concat(label);
            case 9:
                Map.Entry entry = (Map.Entry) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "it");
                return entry.getKey() + "=" + entry.getValue();
            case 10:
                GridModel gridModel2 = (GridModel) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gridModel2, "it");
                return StockTuneChecker.displayName(gridModel2);
            case 11:
                String quoted = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(quoted, "it");
                return "\"" + quoted + "\"";
            case 12:
                d.Pair pair = (d.Pair) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "<destruct>");
                // Turns a name and count pair into a bullet line that ends in the count followed
                // by different values.
                return "• " + ((String) pair.a) + " (" + ((Number) pair.b).intValue() + " different values)";
            case 13:
                HexPair hexPair = (HexPair) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hexPair, "it");
                return hexPair.label;
            case 14:
                TuneItem tuneItem = (TuneItem) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tuneItem, "it");
                return tuneItem.name;
            case 15:
                TuneItem tuneItem2 = (TuneItem) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tuneItem2, "it");
                return tuneItem2.name;
            case 16:
                String plain = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(plain, "it");
                return plain;
            case 17:
                TuneItem tuneItem3 = (TuneItem) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tuneItem3, "it");
                return TextHelper.appendTwo("  ", tuneItem3.name);
            case 18:
                NamedStamp timedRecord = (NamedStamp) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timedRecord, "b");
                // Treats the stamp as milliseconds since the epoch and formats it with a medium
                // date and a short time in the default locale.
                return DateFormat.getDateTimeInstance(2, 3).format(new Date(timedRecord.stamp));
            case 19:
                DataBlock dataBlock = (DataBlock) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataBlock, "s");
                // Yields 0 when w.o.v matches the key against _US and 1 otherwise, so those blocks
                // come first when this is used as a sort key.
                return Integer.valueOf(w.o.v(dataBlock.key, "_US", false) ? 0 : 1);
            case 20:
                DataBlock dataBlock2 = (DataBlock) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataBlock2, "s");
                return dataBlock2.key;
            case 21:
                HexPair hexPair2 = (HexPair) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hexPair2, "it");
                // The match check puts a tick or a cross before the label.
                return TextHelper.concatStrings(hexPair2.isMatch() ? "✔ " : "✘ ", hexPair2.label);
            case 22:
                t.b_2 range = (t.d_2) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(range, "it");
                // Prints both ends of the range as five-digit hex, so 0x8000 and 0x17FFF give
                // 0x08000-0x17FFF; kinds 24 to 26 use the same format.
                return String.format("0x%05X-0x%05X", Arrays.copyOf(new Object[]{Integer.valueOf(range.a), Integer.valueOf(range.b)}, 2));
            case 23:
                String mark = "✘ ";
                Diagnostic diagnostic = (Diagnostic) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diagnostic, "it");
                boolean limited = diagnostic.limited;
                boolean active = diagnostic.active;
                if (active) {
                    mark = "✔ ";
                } else if (limited) {
                    mark = "– ";
                }
                // Active wins over limited. A limited check that is not active gets a dash and a
                // note that this DME does not check it, and any other check gets a cross.
                return TextHelper.concatThree(mark, diagnostic.title, limited && !active ? " (not checked by this DME)" : "");
            case 24:
                t.b_2 range2 = (t.d_2) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(range2, "it");
                return String.format("0x%05X-0x%05X", Arrays.copyOf(new Object[]{Integer.valueOf(range2.a), Integer.valueOf(range2.b)}, 2));
            case 25:
                t.b_2 range3 = (t.d_2) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(range3, "it");
                return String.format("0x%05X-0x%05X", Arrays.copyOf(new Object[]{Integer.valueOf(range3.a), Integer.valueOf(range3.b)}, 2));
            case 26:
                t.b_2 range4 = (t.d_2) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(range4, "it");
                return String.format("0x%05X-0x%05X", Arrays.copyOf(new Object[]{Integer.valueOf(range4.a), Integer.valueOf(range4.b)}, 2));
            case 27:
                HexPair hexPair3 = (HexPair) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hexPair3, "it");
                return hexPair3.label;
            case 28:
                ScaleListener checksumCheck = (ScaleListener) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(checksumCheck, "it");
                // The name becomes the format pattern, with a space and four hex digits added.
                // Only the low 16 bits of corrected are printed, so −1 gives FFFF.
                return String.format(TextHelper.concatStrings(checksumCheck.name, " %04X"), Arrays.copyOf(new Object[]{Integer.valueOf(checksumCheck.corrected & 65535)}, 1));
            default:
                // Every kind without its own case, including negatives and 29 and above, returns
                // the HexPair label.
                HexPair hexPair4 = (HexPair) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hexPair4, "it");
                return hexPair4.label;
        }
    }
}
