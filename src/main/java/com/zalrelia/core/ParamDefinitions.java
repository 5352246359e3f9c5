/*
 * Builds a fixed list of logged channels once, when the class loads. From that list it also
 * computes the layout of a packed sample: the offset of each channel within the sample and the
 * sample's total length. Two shared lookups are created at the same time from value tasks 16 and
 * 17. createParam is a separate factory that turns display settings plus a bit mask into a
 * Channel.
 */
package com.zalrelia.core;

import java.util.Iterator;
import java.util.List;

public final class ParamDefinitions {

    /**
     * The order of this list matters: OFFSETS and TOTAL_LENGTH follow it, so inserting or
     * reordering an entry shifts the offset of every later channel.
     */
    public static final List CHANNELS;
    /**
     * OFFSETS[i] is the sum of the widths of channels 0 to i-1, so it has one entry per channel
     * and starts at 0.
     */
    public static final int[] OFFSETS;
    /**
     * Sum of every channel's width, which equals the last OFFSETS entry plus the last channel's
     * width.
     */
    public static final int TOTAL_LENGTH;
    public static final d.d_2 LOOKUP;
    public static final d.d_2 LOOKUP_ALT;

    static {
        List listH = e.o.n0(
                new DataRecorder(16660, 1, "PVS", 0.390625, 0.001525879, 0.0, 96),
                new DataRecorder(16692, 1, "AMP", 21.2265625, 0.08291626, 0.0, 32),
                new DataRecorder(16700, 1, "VB", 0.1015625, 0.000396729, 0.0, 96),
                new DataRecorder(16644, 1, "LOADCALC", 0.3922, 0.001531863, 0.0, 96),
                new DataRecorder(16671, 1, "TCO", 0.75, 0.002929688, -48.0, 64),
                new DataRecorder(16756, 1, "DTMLINPUT", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16684, 1, "TCAT1", 4.0, 0.015625, 0.0, 96),
                new DataRecorder(16685, 1, "TCAT2", 4.0, 0.015625, 0.0, 96),
                new DataRecorder(16657, 1, "N", 32.0, 0.125, 0.0, 96),
                new DataRecorder(16668, 1, "CAMAVEX", -0.375, -0.001464844, -40.0, 64),
                new DataRecorder(16650, 1, "FUELP", 3.0, 0.01171875, 0.0, 96),
                new DataRecorder(16769, 1, "GEAR", 1.0, 0.00390625, 0.0, 96),
                new DataRecorder(16654, 2, "IGA1", 0.5, 0.001953125, -64.0, 64),
                new DataRecorder(16661, 2, "TIBANK1", 1.024, 0.004, 0.0, 96),
                new DataRecorder(16670, 1, "TIA", 0.75, 0.002929688, -48.0, 64),
                new DataRecorder(16666, 1, "CAMAVIN", 0.375, 0.001464844, 60.0, 64),
                new DataRecorder(16771, 1, "KNKV1", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16775, 1, "KNKV2", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16773, 1, "KNKV3", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16776, 1, "KNKV4", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16772, 1, "KNKV5", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16774, 1, "KNKV6", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16777, 2, "LAMBDA", 0.0078125, 3.05176e-05, 0.0, 96),
                new DataRecorder(16778, 2, "LAMBDA_B2", 0.0078125, 3.05176e-05, 0.0, 96),
                new DataRecorder(16719, 1, "MAFV", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16651, 1, "MAP", 1.0, 0.00390625, 0.0, 96),
                new DataRecorder(16658, 2, "MAF", 8.0, 0.03125, 0.0, 96),
                new DataRecorder(16664, 2, "MAFMES", 5.42578125, 0.021194458, 0.0, 96),
                new DataRecorder(16674, 1, "TOIL", 1.0, 0.00390625, -40.0, 64),
                new DataRecorder(16659, 1, "RL", 0.75, 0.002929688, 0.0, 96),
                new DataRecorder(16757, 1, "SAFINPUT", 0.01953, 7.629e-05, 0.0, 96),
                new DataRecorder(16646, 1, "LAM1", 0.78125, 0.003051758, -100.0, 64),
                new DataRecorder(16648, 1, "LAM2", 0.78125, 0.003051758, -100.0, 64),
                new DataRecorder(16678, 1, "TPS", 1.8671875, 0.007293701, 0.0, 96),
                new DataRecorder(16653, 1, "VS", 1.0, 0.00390625, 0.0, 96),
                new DataRecorder(16753, 2, "LAMBDA_TGT", 0.0078125, 3.05176e-05, 0.0, 96),
                new DataRecorder(16755, 2, "LAMBDA_TGT_B2", 0.0078125, 3.05176e-05, 0.0, 96));
        CHANNELS = listH;
        int[] iArr = new int[listH.size()];
        int size = CHANNELS.size();
        int total = 0;
        int i = 0;
        int i2 = 0;
        // Offset of each channel within a packed sample
        while (i < size) {
            iArr[i] = i2;
            i2 += ((DataRecorder) CHANNELS.get(i)).width;
            i++;
        }
        OFFSETS = iArr;
        // The total is summed again in a second pass instead of reusing i2. Both loops read the
        // same width field, so OFFSETS and TOTAL_LENGTH stay consistent.
        Iterator it = CHANNELS.iterator();
        while (it.hasNext()) {
            total += ((DataRecorder) it.next()).width;
        }
        TOTAL_LENGTH = total;
        app.tasks.ValueTask cVar = new app.tasks.ValueTask(16);
        LOOKUP = new d.d_2(cVar);
        app.tasks.ValueTask cVar2 = new app.tasks.ValueTask(17);
        LOOKUP_ALT = new d.d_2(cVar2);
    }

    // Applies the defaults selected by the mask bits before building the parameter.
    public static Channel createParam(String id, String label, String unit, String description, double scale,
            double offset, int decimals, Double maxValue, int mask) {
        // Bit 0x40 of mask forces zero decimals whatever decimals says. For example, mask 0x40
        // with decimals 2 gives 0, while mask 0 keeps 2.
        int actualDecimals = (mask & 0x40) != 0 ? 0 : decimals;
        // Bit 0x100 replaces maxValue with null. The two bits are independent, so mask 0x140
        // applies both.
        Double actualMax = (mask & 0x100) != 0 ? null : maxValue;
        // The id, label, unit, description, scale and offset pass through unchanged. The eighth
        // and tenth arguments are null, and false and 1024 are fixed values.
        return new Channel(id, label, unit, description, scale, offset, actualDecimals, null, actualMax, null, false, 1024);
    }
}
