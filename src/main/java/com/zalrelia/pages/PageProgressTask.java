/*
 * Turns (label, done, total) progress callbacks from a region-by-region read or flash into a
 * single overall figure, and posts it to the UI. The labelState Ref and counter IntRef are changed
 * in place on every call, so progress carries across calls. When the label changes, the byte
 * length of the region named by the previous label is added to the counter. Each new call's
 * in-region count is then added on top of that counter and scaled against the fixed total. The
 * constructor used sets kind, and kind picks the invoke branch: a per-mille bar and text view, or
 * a 0–1 fraction sent to a ConnectTunePage.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.FlashProfile;
import com.zalrelia.core.ReadSpan;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import runtime.IntRef;
import runtime.Ref;
import text.StringUtils;

public final class PageProgressTask implements selectedCategory.ProgressListener, c.b_2 {
    /**
     * 0, 1 or 2, fixed by the constructor used; the casts in invoke depend on it matching what
     * source, view and extra hold.
     */
    public final int kind;
    public final Object source;
    /**
     * Must already hold a non-null String before the first call, since its value is cast and its
     * length read; an empty string means no region has finished yet.
     */
    public final Ref labelState;
    public final Object view;
    public final Object extra;
    /**
     * Sum of the lengths of regions already passed; each call adds its in-region byte count to
     * this.
     */
    public final IntRef counter;
    /**
     * Denominator for overall progress, read in kind 0 outside the verify pass and in kinds 1 and
     * 2.
     */
    public final int total;

    /**
     * Kind 0: regions are looked up in FlashProfile.ms41Layout, and the result drives a
     * ProgressBar and TextView owned by the given pages object.
     */
    public PageProgressTask(Ref r, IntRef ir, int total, Ms41FlashPages ms41FlashPages, ProgressBar progressBar, TextView textView) {
        this.kind = 0;
        this.labelState = r;
        this.counter = ir;
        this.total = total;
        this.source = ms41FlashPages;
        this.view = progressBar;
        this.extra = textView;
    }

    /**
     * Kind 1: regions come from the profile, with a size fallback for labels not found there.
     */
    public PageProgressTask(Ref r, IntRef ir, FlashProfile profile, ConnectTunePage context, boolean flag, int total, String layout) {
        this.kind = 1;
        this.labelState = r;
        this.counter = ir;
        this.source = profile;
        this.view = context;
        this.total = total;
        this.extra = layout;
    }

    /**
     * Kind 2: regions come from the given list; an unknown label adds nothing.
     */
    public PageProgressTask(Ref r, IntRef ir, List list, ConnectTunePage context, int total, String kernelTitle) {
        this.kind = 2;
        this.labelState = r;
        this.counter = ir;
        this.source = list;
        this.view = context;
        this.total = total;
        this.extra = kernelTitle;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        switch (this.kind) {
            case 0: {
                String label = (String) p1;
                int done = (Integer) p2;
                int total2 = (Integer) p3;
                Intrinsics.checkNotNullParameter(label, "label");
                // Once the label moves on, the finished region's length is added to the base
                Ref ref = this.labelState;
                boolean labelChanged = !label.equals(ref.value);
                IntRef doneBase = this.counter;
                // The verify label neither credits a region nor replaces the stored label, so the
                // region read before it is credited only when a later, different label arrives.
                if (labelChanged && !label.equals("Reading again to check")) {
                    if (((CharSequence) ref.value).length() > 0) {
                        int base = doneBase.value;
                        Iterable<ReadSpan> regions = FlashProfile.ms41Layout.regions;
                        Iterator<ReadSpan> it = regions.iterator();
                        Object matchedSpan;
                        while (true) {
                            if (it.hasNext()) {
                                Object span = it.next();
                                if (Intrinsics.areEqual(((ReadSpan) span).label, ref.value)) {
                                    matchedSpan = span;
                                    break;
                                }
                            } else {
                                matchedSpan = null;
                                break;
                            }
                        }
                        ReadSpan regionMatch = (ReadSpan) matchedSpan;
                        // A label with no matching region adds 0, so the bar stays where the
                        // counter was.
                        int lenValue = regionMatch != null ? regionMatch.len : 0;
                        doneBase.value = base + lenValue;
                    }
                    ref.value = label;
                }
                int progress;
                // Per-mille scale, 0 to 1000. The verify pass is measured only against its own
                // total; for example done 500 of 2000 gives 250, and a total of 0 or less shows
                // 1000.
                if (label.equals("Reading again to check")) {
                    progress = total2 > 0 ? (done * 1000) / total2 : 1000;
                } else {
                    // Example: base 65536 plus done 32768, over total 262144, gives 98304 × 1000 /
                    // 262144 = 375.
                    progress = ((doneBase.value + done) * 1000) / this.total;
                }
                MainActivity activity = ((Ms41FlashPages) this.source).activity;
                // The widgets are only changed inside the posted runnable, which runs on the
                // activity's UI thread.
                activity.runOnUiThread(new ProgressUpdateRunnable((ProgressBar) this.view, progress, (TextView) this.extra, label));
                return Unit.INSTANCE;
            }
            case 1: {
                String label2 = (String) p1;
                int bytesDone = (Integer) p2;
                int totalBytes = (Integer) p3;
                Intrinsics.checkNotNullParameter(label2, "label");
                Ref ref2 = this.labelState;
                // Unlike kind 0, there is no exception for a verify label here.
                if (!label2.equals(ref2.value)) {
                    if (((CharSequence) ref2.value).length() > 0) {
                        int base = this.counter.value;
                        Iterable<ReadSpan> regions = ((FlashProfile) this.source).regions;
                        Iterator<ReadSpan> it = regions.iterator();
                        Object matchedSpan;
                        while (true) {
                            if (it.hasNext()) {
                                Object span = it.next();
                                if (Intrinsics.areEqual(((ReadSpan) span).label, ref2.value)) {
                                    matchedSpan = span;
                                    break;
                                }
                            } else {
                                matchedSpan = null;
                                break;
                            }
                        }
                        ReadSpan regionMatch = (ReadSpan) matchedSpan;
                        int lenValue;
                        if (regionMatch != null) {
                            lenValue = regionMatch.len;
                        } else {
                            String labelText = (String) ref2.value;
                            // Fallback size for a label missing from the profile. If hasText
                            // reports "program" and not "boot", the region counts as 393216 bytes;
                            // any other label counts as 65536.
                            lenValue = (StringUtils.hasText(labelText, "boot", false) || !StringUtils.hasText(labelText, "program", false)) ? 65536 : 393216;
                        }
                        this.counter.value = base + lenValue;
                    }
                    ref2.value = label2;
                    ConnectTunePage connectTunePage = (ConnectTunePage) this.view;
                    // Logged once per label change, not on every progress tick.
                    connectTunePage.activity.logMessage(label2);
                }
                // A fraction from 0 to 1. Example: counter 65536, bytesDone 0, total 458752 gives
                // about 0.1429.
                double progress = (this.counter.value + bytesDone) / (double) this.total;
                ConnectTunePage connectTunePage = (ConnectTunePage) this.view;
                // The final argument 1 marks this branch; the kind 2 branch passes 0.
                connectTunePage.activity.runOnUiThread(new ReadProgressTask(connectTunePage, progress, label2, (String) this.extra, 1));
                return Unit.INSTANCE;
            }
            default: {
                String label3 = (String) p1;
                int bytesDone = (Integer) p2;
                int totalBytes = (Integer) p3;
                Intrinsics.checkNotNullParameter(label3, "label");
                Ref ref2 = this.labelState;
                if (!label3.equals(ref2.value)) {
                    if (((CharSequence) ref2.value).length() > 0) {
                        int base = this.counter.value;
                        // The region list comes from the constructor, not from a profile.
                        Iterable<ReadSpan> regions = (List) this.source;
                        Iterator<ReadSpan> it = regions.iterator();
                        Object matchedSpan;
                        while (true) {
                            if (it.hasNext()) {
                                Object entry = it.next();
                                if (Intrinsics.areEqual(((ReadSpan) entry).label, ref2.value)) {
                                    matchedSpan = entry;
                                    break;
                                }
                            } else {
                                matchedSpan = null;
                                break;
                            }
                        }
                        ReadSpan regionMatch = (ReadSpan) matchedSpan;
                        // No size fallback here, unlike kind 1: an unmatched label adds 0.
                        int lenValue = regionMatch != null ? regionMatch.len : 0;
                        this.counter.value = base + lenValue;
                    }
                    ref2.value = label3;
                    ConnectTunePage connectTunePage = (ConnectTunePage) this.view;
                    MainActivity mainActivity = connectTunePage.activity;
                    mainActivity.logMessage(label3);
                }
                double progress = (this.counter.value + bytesDone) / (double) this.total;
                ConnectTunePage connectTunePage = (ConnectTunePage) this.view;
                connectTunePage.activity.runOnUiThread(new ReadProgressTask(connectTunePage, progress, label3, (String) this.extra, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
