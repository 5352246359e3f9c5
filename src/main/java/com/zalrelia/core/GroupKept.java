package com.zalrelia.core;

import java.util.List;

/**
 * A table group a tune port kept stock as a whole: the group's name, its tables that couldn't be
 * carried (TuneItems) and the names of the tables kept stock with them.
 */
public final class GroupKept {
    public final String label;
    public final List blocked;
    public final List linked;

    public GroupKept(String label, List blocked, List linked) {
        this.label = label;
        this.blocked = blocked;
        this.linked = linked;
    }
}
