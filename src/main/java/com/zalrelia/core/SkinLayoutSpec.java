/*
 * Describes one skin layout entry, where the int argument is a bit mask of defaults.
 */
package com.zalrelia.core;

public final class SkinLayoutSpec {
    public final String label;
    public final SkinLayout.Look look;
    public final String name;
    public final int width;

    public final boolean enabled;

    public SkinLayoutSpec(String name, SkinLayout.Look look, int i) {
        // Bit 4 gives width 1 instead of 2, bit 8 disables the entry, and bit 16 makes the label
        // null.
        int defaultSpan = (i & 4) != 0 ? 1 : 2;
        boolean defaultEnabled = (i & 8) == 0;
        String defaultLabel = (i & 16) != 0 ? null : "";
        this.name = name;
        this.look = look;
        this.width = defaultSpan;
        this.enabled = defaultEnabled;
        this.label = defaultLabel;
    }
}
