package com.zalrelia.core;

/**
 * A group of learned values the DME can reset (fuel trims, idle, throttle, VANOS ...). The two
 * measure masks of every selected group are OR-ed into one reset request (0x43, first, second).
 */
public class ParameterGroup {
    /** Bit mask for the first selector byte of the reset request; 0 when the group uses the second. */
    public final int firstMeasure;
    /** Bit mask for the second selector byte of the reset request. */
    public final int secondMeasure;
    /** Stable key, for example "lambda", "idle" or "throttle". */
    public final String groupId;
    /** Title shown in the list and in the "reset" summary. */
    public final String groupTitle;
    /** One-line description shown under the title. */
    public final String description;

    public ParameterGroup(int firstMeasure, int secondMeasure, String groupId, String groupTitle, String description) {
        this.firstMeasure = firstMeasure;
        this.secondMeasure = secondMeasure;
        this.groupId = groupId;
        this.groupTitle = groupTitle;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ParameterGroup(groupId=" + groupId + ", groupTitle=" + groupTitle + ", firstMeasure=" + firstMeasure
                + ", secondMeasure=" + secondMeasure + ")";
    }
}
