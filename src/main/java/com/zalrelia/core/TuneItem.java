package com.zalrelia.core;

/**
 * What a tune port did with one table: carried it over or kept the new stock, and why.
 */
public final class TuneItem {

    /** Title of the tables that belong to no named group. */
    public static final String OTHER_GROUP = "Other tables";

    /** Table name. */
    public final String name;

    /** What happened to the table. */
    public final TunePort.Status status;

    /** Why the table was not carried; empty when there is nothing to add to the status label. */
    public final String reason;

    /** The table group shown in the port report ({@link TuneTables#groupFor}, else {@link #OTHER_GROUP}). */
    public final String group;

    /** Sort key after the status: the same as {@link #group}. */
    public final String category;

    public TuneItem(String name, TunePort.Status status, String reason) {
        this.name = name;
        this.status = status;
        this.reason = reason == null ? "" : reason;
        String named = TuneTables.groupFor(name);
        this.group = named != null ? named : OTHER_GROUP;
        this.category = this.group;
    }

    /** An entry without a reason. */
    public TuneItem(String name, TunePort.Status status) {
        this(name, status, "");
    }
}
