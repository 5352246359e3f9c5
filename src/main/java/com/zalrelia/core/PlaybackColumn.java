package com.zalrelia.core;

public final class PlaybackColumn {
    public final int index;
    public final String id;
    public final LogPlayback$Companion$Conv conversion;
    public final String label;


    /**
     * Arguments arrive as index, conversion, id, label, not in field order. Only label skips
     * Intrinsics.checkNotNullParameter.
     */
    public PlaybackColumn(int i, LogPlayback$Companion$Conv logPlayback$Companion$Conv, String str, String str2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logPlayback$Companion$Conv, "conv");
        this.index = i;
        this.id = str;
        this.conversion = logPlayback$Companion$Conv;
        this.label = str2;
    }
}
