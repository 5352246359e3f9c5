package com.zalrelia.pages;

import com.zalrelia.core.PullRecord;
import com.zalrelia.core.Run;
import com.zalrelia.core.Segment;

import java.util.ArrayList;

/**
 * One dyno pull taken from a log: its sample times and rows, the time span it covers and the run
 * computed from it. gear, run and description change when the user edits the pull and it is
 * computed again.
 */
public final class Pull {
    /** Sample times (ms) of the log the pull was cut from. */
    public final long[] times;
    /** The log rows (Map of channel to value) the pull was computed from. */
    public final ArrayList samples;
    /** The span of the pull in the log, with the gear detected for it. */
    public final Segment segment;
    /** Whether the computation may correct the gear and span by itself. */
    public final boolean autoCorrect;
    /** The run as it was first measured. */
    public final Run summary;
    /** Number of the full-throttle pull of the log this segment belongs to; 0 for a live pull. */
    public final int slot;
    /** 1-based position of the pull in its list, shown as "Pull n". */
    public int number;
    /** Gear used for the pull, or null when not known. */
    public Integer gear;
    /** True once the user set the gear by hand. */
    public boolean edited;
    /** True when the gear could not be found and the user must pick it. */
    public boolean needsGear;
    /** The computed run, or null when computing failed. */
    public Run run;
    /** Why computing failed, or null. */
    public String description;

    public Pull(long[] times, ArrayList samples, long startMs, long endMs, Integer gear, boolean autoCorrect, Run run) {
        this.times = times;
        this.samples = samples;
        this.segment = new Segment(startMs, endMs, null, null, gear);
        this.gear = gear;
        this.autoCorrect = autoCorrect;
        this.run = run;
        this.summary = run;
        this.needsGear = gear == null;
        this.slot = 0;
    }

    /** One gear segment of a pull found in a log; run is computed later. */
    public Pull(int slot, int number, Integer gear, PullRecord record, Segment segment, boolean autoCorrect) {
        this.times = null;
        this.samples = null;
        this.segment = segment;
        this.gear = gear;
        this.autoCorrect = autoCorrect;
        this.run = null;
        this.summary = null;
        this.needsGear = gear == null;
        this.slot = slot;
        this.number = number;
    }
}
