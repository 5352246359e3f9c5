package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

/** A byte payload with an optional label. */
public final class LabeledBytes {
    public final String label;
    public final byte[] bytes;

    public LabeledBytes(String label, byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        this.label = label;
        // The array is kept as given, not copied.
        this.bytes = bytes;
    }
}
