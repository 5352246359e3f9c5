/*
 * Adapts one bound receiver into a one-argument function, with the behaviour picked by the kind
 * number given at construction. The superclass constructor takes the arity, receiver, owner class,
 * name and signature. b then casts the stored receiver and the argument to the types its kind
 * expects. The kinds cover a file check, an acknowledgement test on a parsed frame, channel
 * lookups on the main screen, scaling a number by a view's density, and mapping a value to a
 * colour.
 */
package app.tasks;

import android.graphics.Color;

import com.zalrelia.core.showLicenseDialog;
import com.zalrelia.core.KwpReply;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.ui.GaugeBase;
import com.zalrelia.ui.GaugeView;
import com.zalrelia.ui.HistoryGraphView;
import com.zalrelia.ui.RangeGaugeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class FunctionAdapter extends q.e_2 implements p.l_2 {

    /**
     * Picks the branch in b. Any value not listed there, including 15 and up and any negative
     * number, falls to the default density branch.
     */
    public final int kind;

    public FunctionAdapter(int arity, Object boundReceiver, Class owner, String name, String signature, int kind) {
        super(arity, boundReceiver, owner, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object b(Object p0) {
        int kind = this.kind;
        Object receiver = this.b_3;
        switch (kind) {
            case 0:
                ((StorageManager) receiver).getClass();
                // The receiver is only null-checked, through getClass on the line above, which
                // throws NullPointerException when it is null. The result comes from the static
                // isBinFile.
                return StorageManager.isBinFile((File) p0);
            case 1: {
                byte[] frame = (byte[]) p0;
                // Kotlin's check throws, naming p0, when the frame is null, so a null argument
                // never reaches parseFrame.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "p0");
                ((showLicenseDialog) receiver).getClass();
                boolean ack = false;
                KwpReply reply = FlashHelpers.parseFrame(frame);
                // Only a parsed reply addressed to 18 is examined. A null parse or any other
                // address returns false.
                if (reply != null && reply.address == 18) {
                    int[] head = {reply.status};
                    byte[] data = reply.data;
                    ArrayList values = new ArrayList<>(data.length);
                    // Each data byte is masked with 0xFF so it enters the list as 0 to 255 and not
                    // as a signed value. For example, byte -1 becomes 255, which matches the
                    // unsigned hex cases below.
                    for (byte value : data) {
                        values.add(Integer.valueOf(value & 0xFF));
                    }
                    int[] all = e.o.G0(head, e.q_2.b1(values));
                    // The first element of the combined array picks the rule. 0x00 and 0x6D count
                    // only when the array holds that single element, 0x04 only when it holds
                    // exactly two, and 0x91 only for one exact five-element sequence. Any other
                    // first value keeps ack false.
                    switch (all[0]) {
                        case 0x00:
                            ack = all.length == 1;
                            break;
                        case 0x04:
                            ack = all.length == 2;
                            break;
                        case 0x6D:
                            ack = all.length == 1;
                            break;
                        case 0x91:
                            ack = Arrays.equals(all, new int[]{0x91, 0x00, 0x25, 0x80, 0x00});
                            break;
                    }
                }
                return ack;
            }
            // Kinds 2 to 10 each null-check the string argument and then ask the MainScreen
            // receiver. Kinds 5 and 8 return channelLabel and the rest return hasChannel.
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            case 3:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            case 4:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            case 5:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).channelLabel((String) p0);
            case 6:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            case 7:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            case 8:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).channelLabel((String) p0);
            case 9:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            case 10:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "p0");
                return ((MainScreen) receiver).hasChannel((String) p0);
            // Kinds 11, 12 and 14 and the default all multiply the number by the receiver's
            // density field and box the result as a Float. They differ only in the view type the
            // receiver is cast to, so a wrong kind throws ClassCastException. For example, 8 with
            // density 2.5 gives 20.0.
            case 11:
                return Float.valueOf(((Number) p0).floatValue() * ((com.zalrelia.ui.BaseGaugeView) receiver).density);
            case 12:
                return Float.valueOf(((Number) p0).floatValue() * ((GaugeBase) receiver).density);
            case 13: {
                double u = ((Number) p0).doubleValue();
                ((com.zalrelia.ui.ClusterView) receiver).getClass();
                // hue falls from green towards red as the value rises
                float[] hsv;
                // Each band has its own saturation and value. Worked hues: 11.0 gives 125, 12.0
                // gives 100 - 0.5 * 30 = 85, 14.0 gives 55 - 12 = 43, 16.0 gives 30 - 13 = 17, and
                // 18.0 gives 4.
                if (u < 11.5D) {
                    hsv = new float[]{125.0F, 0.78F, 0.82F};
                } else if (u < 13.0D) {
                    hsv = new float[]{(float) (100 - ((u - 11.5D) * 30.0D)), 0.9F, 0.95F};
                } else if (u < 15.0D) {
                    hsv = new float[]{(float) (55 - ((u - 13) * 12.0D)), 0.95F, 1.0F};
                } else if (u < 17.0D) {
                    // Within this band the hue runs from 30 at 15.0 down towards 4 as the value
                    // nears 17, where it meets the fixed hue of the last band.
                    float hue = (float) (30 - ((u - 15) * 13.0D));
                    hsv = new float[]{!(hue < 4.0F) ? hue : 4.0F, 0.95F, 1.0F};
                } else {
                    hsv = new float[]{4.0F, 0.9F, 1.0F};
                }
                // HSVToColor turns the hue in degrees, the saturation and the value into an opaque
                // ARGB int, which is returned boxed.
                return Integer.valueOf(Color.HSVToColor(hsv));
            }
            case 14:
                return Float.valueOf(((Number) p0).floatValue() * ((RangeGaugeView) receiver).density);
            default:
                return Float.valueOf(((Number) p0).floatValue() * ((HistoryGraphView) receiver).density);
        }
    }
}
