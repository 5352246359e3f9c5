package com.zalrelia.core;

/** Channel descriptor: id plus channel name. */
public final class ChannelEntry {
    public final String identifier;
    /**
     * Mutable, unlike identifier.
     */
    public String channelName;
    public ChannelEntry(String identifier, String channelName) {
        this.identifier = identifier;
        this.channelName = channelName;
    }
}
