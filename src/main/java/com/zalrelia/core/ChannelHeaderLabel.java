package com.zalrelia.core;

/**
 * The CSV header label of a logged channel: its id, which is what CsvLogParser reads each column
 * back as. Every kind gives the id.
 */
public final class ChannelHeaderLabel implements p.l_2 {
    public final int kind;

    public ChannelHeaderLabel(int kind) {
        this.kind = kind;
    }

    @Override
    public Object b(Object channel) {
        return ((Channel) channel).channelId;
    }
}
