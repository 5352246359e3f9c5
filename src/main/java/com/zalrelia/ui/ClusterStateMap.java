/*
 * Maps each ClusterDisplay.State ordinal to a case number: OK gives 1, BAD gives 2, and any other
 * ordinal keeps 0.
 */
package com.zalrelia.ui;

/**
 * Ordinal map of [ClusterDisplay.State] for switches over it.
 */
public abstract class ClusterStateMap {
    public static final int[] $SwitchMap$com$zalrelia$ui$ClusterDisplay$State;

    static {
        int[] map = new int[ClusterDisplay.State.values().length];
        // Each entry sits in its own try, so a constant that is missing at run time
        // (NoSuchFieldError) skips only that entry.
        try {
            map[ClusterDisplay.State.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ClusterDisplay.State.BAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$ui$ClusterDisplay$State = map;
    }
}
