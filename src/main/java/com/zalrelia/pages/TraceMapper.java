/*
 * Callback for a comparison chart, with behaviour picked by kind. Kind 0 turns a ChannelSeries of
 * the main log into the matching series for the second run: it finds the same channel there,
 * converts each row's value, computes a padded display range and caches the result by channel id
 * in offsetCache. Kind 1 gives a label for a channel id, and any other kind loads a File through
 * the controller. All kinds read state from the ChartState captured at construction.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Channel;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.LogTiming;
import com.zalrelia.ui.ChannelSeries;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TraceMapper implements p.l_2 {
    public final int kind;
    public final ChartState owner;

    public TraceMapper(ChartState comparePanel, int i) {
        this.kind = i;
        this.owner = comparePanel;
    }

    @Override // p.l_2
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0:
                ChannelSeries channelSeries = (ChannelSeries) obj;
                String str = channelSeries.name;
                ChartState comparePanel = this.owner;
                String str2 = channelSeries.id;
                HashMap hashMap = comparePanel.offsetCache;
                ChannelSeries channelSeries2 = (ChannelSeries) hashMap.get(str2);
                // reuse the cached series while axis, unit and name are unchanged
                if (channelSeries2 != null && channelSeries2.axis == channelSeries.axis && kotlin.jvm.internal.Intrinsics.areEqual(channelSeries2.unit, channelSeries.unit) && channelSeries2.name.equals(str)) {
                    return channelSeries2;
                }
                // Without a second run, or without a main log in compareState, no series is
                // produced.
                LogDefinition logDefinition = comparePanel.secondRun;
                if (logDefinition != null) {
                    List list = logDefinition.rows;
                    GraphPage compareState = comparePanel.compareState;
                    LogDefinition logDefinition2 = compareState.log;
                    if (logDefinition2 != null) {
                        Channel channel = compareState.channelFor(str2);
                        if (channel == null) {
                            return null;
                        }
                        // MATH_ channels come precomputed; a missing one yields no series
                        double[] dArr;
                        if (w.o.A(str2, "MATH_", false)) {
                            dArr = (double[]) comparePanel.results.get(str2);
                            if (dArr == null) {
                                return null;
                            }
                        } else {
                            dArr = null;
                        }
                        // Precomputed data is keyed by the id itself; otherwise findMatchingId
                        // maps the id from the main log to the second run, and no match means no
                        // series.
                        String findMatchingId = dArr != null ? str2 : LogTiming.findMatchingId(str2, logDefinition2, logDefinition);
                        if (findMatchingId == null) {
                            return null;
                        }
                        // The triple's a holds the text stored in the new series after its name,
                        // and c is a converter applied to every value.
                        d.e_2 axisTriple = (d.e_2) comparePanel.callbacks.invoke(channel);
                        String str3 = (String) axisTriple.a;
                        p.l_2 resultCallback = (p.l_2) axisTriple.c;
                        float[] fArr = new float[list.size()];
                        float f = Float.POSITIVE_INFINITY;
                        float f2 = Float.NEGATIVE_INFINITY;
                        int i = 0;
                        for (int size = list.size(); i < size; i++) {
                            // A row with no value, a precomputed array shorter than the rows, or a
                            // non-finite value or conversion leaves NaN in that slot, a gap kept
                            // out of the min and max.
                            double value = Double.NaN;
                            if (dArr != null) {
                                if (i >= 0 && i < dArr.length) {
                                    value = dArr[i];
                                }
                            } else {
                                Double boxed = (Double) ((Map) list.get(i)).get(findMatchingId);
                                if (boxed != null) {
                                    value = boxed;
                                }
                            }
                            // The test fails for NaN and both infinities, so only finite values
                            // are converted.
                            if (Math.abs(value) <= Double.MAX_VALUE) {
                                float doubleValue = (float) ((Number) resultCallback.b(value)).doubleValue();
                                if (Math.abs(doubleValue) <= Float.MAX_VALUE) {
                                    fArr[i] = doubleValue;
                                    if (doubleValue < f) {
                                        f = doubleValue;
                                    }
                                    if (doubleValue > f2) {
                                        f2 = doubleValue;
                                    }
                                } else {
                                    fArr[i] = Float.NaN;
                                }
                            } else {
                                fArr[i] = Float.NaN;
                            }
                        }
                        // f still above f2 means not one finite value was found, so there is
                        // nothing to draw.
                        if (f > f2) {
                            return null;
                        }
                        float lower;
                        float upper;
                        // Flag channels get a fixed range slightly wider than 0 to 1 whatever the
                        // data.
                        if (channel.isFlag) {
                            lower = -0.1f;
                            upper = 1.1f;
                        } else {
                            // pad the range so the trace does not touch the chart edges
                            float range = f2 - f;
                            float pad;
                            // A flat trace pads by a tenth of its level but at least 1: constant
                            // 50 gives 45 to 55, constant 0 gives -1 to 1. Otherwise the pad is 5%
                            // of the span, so 10 to 30 becomes 9 to 31.
                            if (range < 1.0E-6f) {
                                pad = Math.max(1.0f, Math.abs(f2) * 0.1f);
                            } else {
                                pad = range * 0.05f;
                            }
                            upper = f2 + pad;
                            lower = f - pad;
                        }
                        ChannelSeries channelSeries3 = new ChannelSeries(channelSeries.id, str, str3, channelSeries.color, channelSeries.axis, fArr, lower, upper, f, f2, channelSeries.style);
                        // Replaces any stale cached entry, so the next call with unchanged axis,
                        // unit and name returns this object.
                        hashMap.put(str2, channelSeries3);
                        return channelSeries3;
                    }
                }
                return null;
            case 1:
                String str4 = (String) obj;
                // Numbered ids get an empty label; others are looked up in compareState.
                return LogTiming.isNumberedId(str4) ? "" : this.owner.compareState.labelFor(str4);
            default:
                File file = (File) obj;
                ChartState comparePanel2 = this.owner;
                // LambdaAction kind 6, carrying the panel and file, is passed along with the file
                // to loadLogFile.
                comparePanel2.controller.loadLogFile(file, new LambdaAction(comparePanel2, file, 6));
                return kotlin.Unit.INSTANCE;
        }
    }
}
