package com.zalrelia.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.ranges.IntRange;

/** Byte ranges that the loaded modules' byte edits write: MS42 (0110C6) files apart from the rest. */
public final class EditRanges {
    public static final List<IntRange> ranges = new CopyOnWriteArrayList<>();
    public static final List<IntRange> ms42Ranges = new CopyOnWriteArrayList<>();

    private EditRanges() {
    }
}
