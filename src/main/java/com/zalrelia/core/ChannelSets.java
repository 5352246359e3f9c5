package com.zalrelia.core;

import app.tasks.ValueTask;

import java.util.Set;

/** Sets of channel ids the graph treats alike. */
public final class ChannelSets {
    /** The on/off channels and the gear, whose values are whole numbers and are drawn as steps. */
    public static final Set integerChannels = (Set) new ValueTask(11).a();

    private ChannelSets() {
    }
}
