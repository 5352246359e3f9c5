/*
 * Mutable settings for one skin entry, keyed by an id that cannot change. Every other field can be
 * reassigned after construction.
 */
package com.zalrelia.core;

public final class SkinSettings {
    public String channel;
    public boolean enabled;
    public final String id;
    public String label;
    public SkinLayout.Look look;
    public int count;
    public Double lo;
    public Double hi;
    public String note;
    public double scale;

    public SkinSettings(String id, String ch, SkinLayout.Look look, int count, Double lo, Double hi, boolean enabled, String note, double scale) {
        // id, ch and look must be non-null, while lo, hi and note may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ch, "ch");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(look, "look");
        this.id = id;
        this.channel = ch;
        this.look = look;
        this.count = count;
        this.lo = lo;
        this.hi = hi;
        this.enabled = enabled;
        this.note = note;
        this.scale = scale;
    }

    // mask bits mark arguments left at their defaults: 8 = count, 0x80 = note.
    public SkinSettings(String id, String ch, SkinLayout.Look look, int count, boolean enabled, String note, int mask) {
        // Example: mask 0x88 gives count 1 and note null, whatever was passed. This form always
        // leaves lo and hi null and sets scale to 1.0.
        this(id, ch, look, (mask & 8) != 0 ? 1 : count, null, null, enabled, (mask & 128) != 0 ? null : note, 1.0d);
    }
}
