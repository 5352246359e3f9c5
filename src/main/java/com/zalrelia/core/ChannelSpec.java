package com.zalrelia.core;

import java.util.List;

/**
 * Which logged channel feeds a map axis: the axis path (split into its parts) and the names of the
 * channel in MS43X logs and in other logs. An ms43Name of "@load" means the load channel depends on
 * the table.
 */
public final class ChannelSpec {
    /** The axis path split at its separators; a longer matching prefix is a better match. */
    public final List pathParts;
    public final String ms43Name;
    public final String otherName;
    /** Plain description of the axis, e.g. "Engine speed". */
    public final String description;

    public ChannelSpec(List pathParts, String ms43Name, String otherName, String description) {
        this.pathParts = pathParts;
        this.ms43Name = ms43Name;
        this.otherName = otherName;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ChannelSpec(pathParts=" + pathParts + ", ms43Name=" + ms43Name + ", otherName=" + otherName
                + ", description=" + description + ")";
    }
}
