/*
 * Measures one dyno pull from recorded samples and hands the outcome to ReportTask on the UI
 * thread through runOnUiThread. It keeps only the indices whose sample reaches minValue and
 * gathers the matching rows. It then asks TuneUtil.findPulls for a record, computes a run for each
 * of its segments, and keeps the best one. The result pairs the chosen Pull with an error message,
 * and exactly one of the two is set.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.TextView;

import collections.CollectionUtils;
import collections.Collections2;
import collections.Exceptions;

import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.Dyno$Fail;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.PullRecord;
import com.zalrelia.core.Run;
import com.zalrelia.core.Segment;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.ui.TextFitLinearLayout;

import infoText.ValuePair;

import lastXdf.IntProgression2;
import lastXdf.IntSteps;
import lastXdf.StepIterator;

import runtime.Holder;

import app.tasks.FlashHelpers;
import app.tasks.ReportTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PullMeasureTask implements Runnable {
    public final DynoPullPanel host;
    /**
     * Indexed in step with rows, so samples[i] belongs to rows.get(i).
     */
    public final long[] samples;
    public final List rows;
    public final long minValue;
    public final DeviceSession session;
    public final TextFitLinearLayout chart;
    public final LinearLayout container;
    public final TextView label;
    public final TextView summary;
    public final q.n_2 resultRef;
    public final DynoCar settings;
    public final VehicleSetup profile;

    public PullMeasureTask(DynoPullPanel host, long[] samples, List rows, long minValue, DeviceSession session,
            TextFitLinearLayout chart, LinearLayout container, TextView label, TextView summary, q.n_2 resultRef,
            DynoCar settings, VehicleSetup profile) {
        this.host = host;
        this.samples = samples;
        this.rows = rows;
        this.minValue = minValue;
        this.session = session;
        this.chart = chart;
        this.container = container;
        this.label = label;
        this.summary = summary;
        this.resultRef = resultRef;
        this.settings = settings;
        this.profile = profile;
    }

    @Override
    public final void run() {
        long[] samples = this.samples;
        // An inclusive range over every sample index; an empty array gives an empty range and ends
        // in the not-enough-data message.
        IntSteps range = new IntProgression2(0, samples.length - 1, 1);
        ArrayList moving = new ArrayList<>();
        Iterator iterator = range.iterator();
        while (true) {
            StepIterator cursor = (StepIterator) iterator;
            if (!cursor.hasMore) {
                break;
            }
            Object element = cursor.next();
            if (samples[((Number) element).intValue()] >= minValue) {
                moving.add(element);
            }
        }
        int size = moving.size();
        DeviceSession session = this.session;
        ValuePair result;
        // For example, 50 samples of which only 8 reach minValue give this message, while 10 or
        // more go on.
        if (size < 10) {
            result = new ValuePair(null, "Not enough data came in during that pull. Check the connection.");
        } else {
            int count = moving.size();
            // vv and pullRows hold the compacted samples and rows, still aligned index by index,
            // so findPulls and computePull see only this filtered series.
            long[] vv = new long[count];
            for (int idx = 0; idx < count; idx++) {
                vv[idx] = samples[((Number) moving.get(idx)).intValue()];
            }
            ArrayList pullRows = new ArrayList<>(CollectionUtils.sizeOrDefault(moving));
            int movingSize = moving.size();
            int pos = 0;
            while (pos < movingSize) {
                Object item = moving.get(pos);
                pos++;
                int rowIndex = ((Number) item).intValue();
                pullRows.add((Map) rows.get(rowIndex));
            }
            // When no record comes back, the pedal message is reported.
            PullRecord record = (PullRecord) Collections2.elementOrNull(TuneUtil.findPulls(vv, pullRows));
            if (record == null) {
                result = new ValuePair(null,
                        "The pedal wasn't held flat long enough (at least a second, with the revs climbing).");
            } else {
                ArrayList segments = record.segments;
                int segmentCount = segments.size();
                int index = 0;
                int next = 0;
                ValuePair best = null;
                String lastError = null;
                while (next < segmentCount) {
                    Object item = segments.get(next);
                    next++;
                    int following = index + 1;
                    if (index < 0) {
                        Exceptions.indexOverflow();
                        throw null;
                    }
                    Segment segment = (Segment) item;
                    try {
                        // The flag passed here is false for the first segment and true for every
                        // later one.
                        Run run = FlashHelpers.computePull(vv, pullRows, segment.startMs, segment.endMs, session, null,
                                "Run", segment.gear, index > 0);
                        // keep the pull with the largest span
                        if (best == null || DynoPullPanel.pullSpan(run) > DynoPullPanel.pullSpan((Run) best.left)) {
                            // Reached only on a strictly larger span, so on a tie the earlier
                            // segment stays best. The Pull is built from the segment bounds and
                            // the run's gear.
                            Pull pull = new Pull(vv, pullRows, segment.startMs, segment.endMs, run.gear, index > 0, run);
                            best = new ValuePair(run, pull);
                        }
                    } catch (Dyno$Fail fail) {
                        // A failed segment only records its reason before the loop moves on, so
                        // the last failure's message is kept; other exceptions are not caught
                        // here.
                        lastError = fail.reason;
                    }
                    index = following;
                }
                if (best == null) {
                    // The generic message is used when there were no segments, or when every
                    // segment failed without a reason.
                    String message = lastError == null ? "Couldn't measure that pull." : lastError;
                    result = new ValuePair(null, message);
                } else {
                    result = new ValuePair(best.right, null);
                }
            }
        }
        DynoPullPanel host = this.host;
        // The result and all the views go to ReportTask, which runs on the UI thread.
        host.activity.runOnUiThread(new ReportTask(host, result, chart, container, label, summary, resultRef,
                settings, profile, session));
    }
}
