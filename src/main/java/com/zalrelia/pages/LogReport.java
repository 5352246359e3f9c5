/*
 * Turns the chosen pulls of one log, plus the weather, into a dyno Sheet. b builds one Run per
 * pull from the log's times and frames, using each pull's segment bounds. When average is set, it
 * collapses the Runs into one averaged Run labelled with the pull count and a gear. The sheet
 * takes its label and run description from a Run picked out of the result, and names the source
 * log.
 */
package com.zalrelia.pages;

import app.tasks.FlashHelpers;
import app.tasks.TextHelper;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Run;
import com.zalrelia.core.Segment;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.Weather;
import java.util.ArrayList;
import java.util.List;

public final class LogReport implements p.l_2 {
    public final ArrayList runs;
    public final boolean average;
    public final DynoHelper helper;
    public final DynoCar car;
    public final VehicleSetup setup;
    public final LogDefinition log;
    public final DeviceSession session;

    public LogReport(ArrayList runs, boolean average, DynoHelper helper, DynoCar car, VehicleSetup setup,
            LogDefinition log, DeviceSession session) {
        this.runs = runs;
        this.average = average;
        this.helper = helper;
        this.car = car;
        this.setup = setup;
        this.log = log;
        this.session = session;
    }

    @Override
    public final Object b(Object obj) {
        // The argument must be a Weather; it is passed to every Run and to the run description.
        Weather weather = (Weather) obj;
        ArrayList runs = this.runs;
        // Holds one Run per run, in the same order as runs.
        ArrayList entries = new ArrayList<>(e.s.v0(runs));
        List result = entries;
        int size = runs.size();
        LogDefinition log = this.log;
        for (int index = 0; index < size; index++) {
            // Each element is cast to Pull, so runs must hold only Pull objects.
            Pull run = (Pull) runs.get(index);
            long[] times = log.times;
            List channels = log.frames;
            Segment segment = run.segment;
            String label = DynoHelper.pullLabel(run);
            // A gear set by hand wins over the one detected for the segment
            Integer gear = run.edited ? run.gear : run.segment.gear;
            entries.add(FlashHelpers.buildRun(times, channels, segment.startMs, segment.endMs, session, weather, label,
                    gear, run.autoCorrect));
        }
        // Averaging collects every Run's gear and turns the value derived from them into text for
        // the label.
        if (average) {
            int count = entries.size();
            ArrayList gears = new ArrayList<>(e.s.v0(result));
            int entryCount = entries.size();
            for (int index = 0; index < entryCount; index++) {
                gears.add(((Run) entries.get(index)).gear);
            }
            Number topGear = (Integer) e.q_2.V0(e.q_2.D0(gears));
            String gearText;
            if (topGear != null) {
                int value = topGear.intValue();
                // Picks the English ordinal suffix. Values ending in 11 to 13 keep th; otherwise
                // the last digit picks st, nd or rd. For example, 2 gives nd, 12 gives th and 23
                // gives rd.
                int lastTwo = value % 100;
                String suffix = "th";
                if (11 > lastTwo || lastTwo >= 14) {
                    int last = value % 10;
                    if (last == 1) {
                        suffix = "st";
                    } else if (last == 2) {
                        suffix = "nd";
                    } else if (last == 3) {
                        suffix = "rd";
                    }
                }
                // Joined from a middle dot, the numbered gear and " gear"; a null result, or no
                // gear at all, leaves the text empty.
                gearText = TextHelper.joinThree(" \u00b7 ", TextHelper.numberWithSuffix(value, suffix), " gear");
                if (gearText == null) {
                    gearText = "";
                }
            } else {
                gearText = "";
            }
            // result becomes a one-element list with the averaged Run. Its label is, for example,
            // "Average of 3" followed by the gear text.
            result = TuneUtil.singleList(FlashHelpers.averagePulls("Average of " + count + gearText, entries));
        }
        DynoHelper helper = this.helper;
        // The sheet gets a generated file name and the current wall-clock time, and its last line
        // starts with "Log: " and the processed log name.
        return new Sheet(CsvLogParser.buildDynoFileName(), System.currentTimeMillis(),
                ((Run) e.q_2.G0(result)).label, helper.describeCar(car, setup),
                helper.describeRun(car, setup, (Run) e.q_2.G0(result), weather),
                "Log: ".concat(w.g_2.b0(log.name, '.')), result);
    }
}
