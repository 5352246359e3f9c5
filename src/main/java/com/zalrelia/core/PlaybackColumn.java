package com.zalrelia.core;

public final class PlaybackColumn {
    public final int index;
    public final String id;
    public final LogPlayback$Companion$Conv conversion;
    public final String label;


    /**
     * Arguments arrive as index, conversion, id, label, not in field order. Only label skips
     * q.h_2.f.
     */
    public PlaybackColumn(int i, LogPlayback$Companion$Conv logPlayback$Companion$Conv, String str, String str2) {
        q.h_2.f(str, "id");
        q.h_2.f(logPlayback$Companion$Conv, "conv");
        this.index = i;
        this.id = str;
        this.conversion = logPlayback$Companion$Conv;
        this.label = str2;
    }
}
