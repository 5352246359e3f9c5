/*
 * Holds one measured run: its EnginePoint list, optional gear, start and end times, mass, loss and
 * SAE figures, warnings, optional spread, run count and a flag for a guessed gear. The two peak
 * methods each scan points once for the highest hp or tq, and equals, hashCode and toString cover
 * all twelve fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Run {
    public final String label;
    public final List points;
    public final Integer gear;
    public final long startMs;
    public final long endMs;
    public final double massKg;
    public final double lossPct;
    public final double sae;
    public final List warnings;
    public final Double spreadPct;
    public final int runs;
    public final boolean gearGuessed;

    /**
     * Default-filling constructor: bit 512 of mask replaces d4 with null, bit 1024 sets runs to 1
     * and bit 2048 sets gearGuessed to false, so mask 1536 keeps z but drops d4 and forces runs to
     * 1.
     */
    public Run(String label, ArrayList points, Integer num, long j, long j2, double d, double d2, double d3, List list, Double d4, int i, boolean z, int mask) {
        this(label, points, num, j, j2, d, d2, d3, list, (mask & 512) != 0 ? null : d4, (mask & 1024) != 0 ? 1 : i, (mask & 2048) != 0 ? false : z);
    }

    /**
     * label, points and warnings must be non-null; gear and spreadPct may be null.
     */
    public Run(String str, List points, Integer num, long j, long j2, double d, double d2, double d3, List list, Double d4, int i, boolean z) {
        Intrinsics.checkNotNullParameter(str, "label");
        Intrinsics.checkNotNullParameter(points, "points");
        Intrinsics.checkNotNullParameter(list, "warnings");
        this.label = str;
        this.points = points;
        this.gear = num;
        this.startMs = j;
        this.endMs = j2;
        this.massKg = d;
        this.lossPct = d2;
        this.sae = d3;
        this.warnings = list;
        this.spreadPct = d4;
        this.runs = i;
        this.gearGuessed = z;
    }

    /**
     * Returns the point with the largest hp, or null for an empty list, and a single point without
     * comparing. Only a strictly larger value replaces the current best, so the first of equal
     * peaks wins: hp 100, 120, 120 returns the second point.
     */
    public final EnginePoint peakMassPoint() {
        Iterator it = this.points.iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object next = it.next();
        if (it.hasNext()) {
            Object obj = next;
            double d = ((EnginePoint) obj).hp;
            while (true) {
                Object next2 = it.next();
                double d2 = ((EnginePoint) next2).hp;
                // Double.compare ranks NaN above every number, so a point with NaN hp would become
                // the peak.
                if (Double.compare(d, d2) < 0) {
                    obj = next2;
                    d = d2;
                }
                if (!it.hasNext()) {
                    break;
                }
            }
            next = obj;
        }
        return (EnginePoint) next;
    }

    /**
     * Same scan as peakMassPoint, but on tq.
     */
    public final EnginePoint peakLossPoint() {
        Iterator it = this.points.iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object next = it.next();
        if (it.hasNext()) {
            Object obj = next;
            double d = ((EnginePoint) obj).tq;
            while (true) {
                Object next2 = it.next();
                double d2 = ((EnginePoint) next2).tq;
                if (Double.compare(d, d2) < 0) {
                    obj = next2;
                    d = d2;
                }
                if (!it.hasNext()) {
                    break;
                }
            }
            next = obj;
        }
        return (EnginePoint) next;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Run)) {
            return false;
        }
        Run run = (Run) obj;
        // Doubles compare through Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
        return Intrinsics.areEqual(this.label, run.label) && Intrinsics.areEqual(this.points, run.points) && Intrinsics.areEqual(this.gear, run.gear) && this.startMs == run.startMs && this.endMs == run.endMs && Double.compare(this.massKg, run.massKg) == 0 && Double.compare(this.lossPct, run.lossPct) == 0 && Double.compare(this.sae, run.sae) == 0 && Intrinsics.areEqual(this.warnings, run.warnings) && Intrinsics.areEqual((Object) this.spreadPct, run.spreadPct) && this.runs == run.runs && this.gearGuessed == run.gearGuessed;
    }

    public int hashCode() {
        int hashCode = (this.points.hashCode() + (this.label.hashCode() * 31)) * 31;
        // A null gear adds 0, as does a null spreadPct below, so these nullable fields never throw
        // here.
        Integer num = this.gear;
        int hashCode2 = (this.warnings.hashCode() + TextHelper.hashDouble(this.sae, TextHelper.hashDouble(this.lossPct, TextHelper.hashDouble(this.massKg, (Long.hashCode(this.endMs) + ((Long.hashCode(this.startMs) + ((hashCode + (num == null ? 0 : num.hashCode())) * 31)) * 31)) * 31, 31), 31), 31)) * 31;
        Double d = this.spreadPct;
        return Boolean.hashCode(this.gearGuessed) + TextHelper.hashInt(this.runs, (hashCode2 + (d != null ? d.hashCode() : 0)) * 31, 31);
    }

    public String toString() {
        return "Run(label=" + this.label + ", points=" + this.points + ", gear=" + this.gear + ", startMs=" + this.startMs + ", endMs=" + this.endMs + ", massKg=" + this.massKg + ", lossPct=" + this.lossPct + ", sae=" + this.sae + ", warnings=" + this.warnings + ", spreadPct=" + this.spreadPct + ", runs=" + this.runs + ", gearGuessed=" + this.gearGuessed + ")";
    }
}
