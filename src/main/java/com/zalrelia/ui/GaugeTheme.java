package com.zalrelia.ui;

import java.util.List;

/**
 * Gauge color theme: glow, face, needle and readout colors, plus the preset catalog [ALL].
 */
public final class GaugeTheme {
    public final String name;
    public final int glow;
    public final int face;
    public final int needle;
    public final int readout;

    public GaugeTheme(String name, int glow, int face, int needle, int readout) {
        this.name = name;
        this.glow = glow;
        this.face = face;
        this.needle = needle;
        this.readout = readout;
    }

    /** "name|glow|face|needle|readout" with the colors as hex ARGB. */
    public final String encode() {
        // %08X keeps all eight hex digits, alpha and leading zeros included: 0xFFFF8A1C becomes
        // FFFF8A1C. A name containing '|' would make the fields ambiguous.
        return String.format("%s|%08X|%08X|%08X|%08X", name, glow, face, needle, readout);
    }

    @Override
    public final String toString() {
        return "GaugeTheme(name=" + name + ", glow=" + glow + ", face=" + face + ", needle=" + needle
                + ", readout=" + readout + ")";
    }

    /** Copy named "Custom"; a set bit in [mask] keeps this theme's color for that slot
     * (2 glow, 4 face, 8 needle, 0x10 readout). */
    public static GaugeTheme copy(GaugeTheme theme, int glow, int face, int needle, int readout, int mask) {
        // Bit 1 is never read. Mask 0x1E keeps all four colors and mask 0 takes all the arguments.
        // The name is "Custom" either way.
        final int newGlow = (mask & 2) != 0 ? theme.glow : glow;
        final int newFace = (mask & 4) != 0 ? theme.face : face;
        final int newNeedle = (mask & 8) != 0 ? theme.needle : needle;
        final int newReadout = (mask & 0x10) != 0 ? theme.readout : readout;
        return new GaugeTheme(
                /* name= */ "Custom",
                newGlow,
                newFace,
                newNeedle,
                newReadout
        );
    }

    /** Default look, the first of [ALL]. */
    public static final GaugeTheme DEFAULT = new GaugeTheme(/* name= */ "BMW Orange",/* glow= */ 0xFFFF8A1C,/*face=*/0xFF2A1204,/*needle=*/0xFFFF3D14,/*readout=*/0xFFFFB04D);

    /**
     * DEFAULT is the same instance as the first entry, so lookups by equals or identity both find
     * it there.
     */
    public static final List<GaugeTheme> ALL = e.o.n0(new GaugeTheme[]{
            DEFAULT,
            new GaugeTheme(/* name= */ "Night Orange",/* glow= */ 0xFFFF7A0F,/*face=*/0xFF120700,/*needle=*/0xFFFF3D14,/*readout=*/0xFFFF9A3D),
            new GaugeTheme(/* name= */ "M Blue",/* glow= */ 0xFFEAF3FF,/*face=*/0xFF0B1426,/*needle=*/0xFFFF5A1F,/*readout=*/0xFFF1F5FB),
            new GaugeTheme(/* name= */ "Ice White",/* glow= */ 0xFFF4F7FA,/*face=*/0xFF101318,/*needle=*/0xFFE22718,/*readout=*/0xFFFFFFFF),
            new GaugeTheme(/* name= */ "Halo Blue",/* glow= */ 0xFF5CC8FF,/*face=*/0xFF04121F,/*needle=*/0xFFFF3B30,/*readout=*/0xFFBFE9FF),
            new GaugeTheme(/* name= */ "Racing Red",/* glow= */ 0xFFFF4A3D,/*face=*/0xFF1C0605,/*needle=*/0xFFFFFFFF,/*readout=*/0xFFFF8A80),
            new GaugeTheme(/* name= */ "Ring Green",/* glow= */ 0xFF7CFF6B,/*face=*/0xFF061407,/*needle=*/0xFFFF3D14,/*readout=*/0xFFC9FFC2)
    });

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GaugeTheme)) {
            return false;
        }
        GaugeTheme theme = (GaugeTheme) other;
        // All five fields take part, so a "Custom" copy with a preset's colors still differs from
        // that preset by name.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(name, theme.name)) {
            return false;
        }
        if (glow != theme.glow) {
            return false;
        }
        if (face != theme.face) {
            return false;
        }
        if (needle != theme.needle) {
            return false;
        }
        return readout == theme.readout;
    }

    @Override
    public final int hashCode() {
        // name must be non-null here; hashCode uses the same five fields as equals.
        int result = name.hashCode();
        result = 31 * result + Integer.hashCode(glow);
        result = 31 * result + Integer.hashCode(face);
        result = 31 * result + Integer.hashCode(needle);
        return 31 * result + Integer.hashCode(readout);
    }
}
