/*
 * Describes one software version: its id and label, whether maps are enabled, two support levels,
 * a note and a list of related entries. Every value is also exposed under a second field name, all
 * set in the constructor from the same arguments. Equality, hashing and text cover only the seven
 * original fields, which is enough because the other five are copies of them.
 */
package com.zalrelia.core;

import java.util.List;

public final class SoftwareInfo {
    public final String id;
    public final String label;
    public final boolean mapsEnabled;
    public final DmeSupport$Level flash;
    public final String note;
    public final java.util.List also;
    public final DmeSupport$Level tuneOnly;
    /** The same values under the names the connect page uses. */
    public final String name;
    public final String version;
    public final boolean hasMaps;
    public final DmeSupport$Level fullFlash;
    public final DmeSupport$Level tuneFlash;

    /**
     * flash, note, also and tuneOnly are checked for null, while id and label may be null. That is
     * why hashCode uses Objects.hashCode for those two only.
     */
    public SoftwareInfo(String id, String label, boolean mapsEnabled, DmeSupport$Level flash, String note, java.util.List also, DmeSupport$Level tuneOnly) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(flash, "flash");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(note, "note");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(also, "also");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tuneOnly, "tuneOnly");
        this.id = id;
        this.label = label;
        this.mapsEnabled = mapsEnabled;
        this.flash = flash;
        this.note = note;
        this.also = also;
        this.tuneOnly = tuneOnly;
        this.name = label;
        this.version = id;
        this.hasMaps = mapsEnabled;
        this.fullFlash = flash;
        this.tuneFlash = tuneOnly;
    }

    // Bits in defaults select the default note, also list and tuneOnly level.
    public SoftwareInfo(String id, String label, boolean mapsEnabled, DmeSupport$Level flash, String note, List also, DmeSupport$Level tuneOnly, int defaults) {
        // Only bits 0x10, 0x20 and 0x40 are read. 0x10 replaces note with an empty string, 0x20
        // replaces also with e.z.a, and 0x40 copies flash into tuneOnly. For example, defaults
        // 0x50 keeps also, empties note and sets tuneOnly to flash.
        this(id, label, mapsEnabled, flash, (defaults & 0x10) != 0 ? "" : note, (defaults & 0x20) != 0 ? e.z.a : also,
                (defaults & 0x40) != 0 ? flash : tuneOnly);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SoftwareInfo)) return false;
        SoftwareInfo that = (SoftwareInfo) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, that.id)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, that.label)) return false;
        if (this.mapsEnabled != that.mapsEnabled) return false;
        // flash and tuneOnly are compared by reference rather than with equals.
        if (this.flash != that.flash) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.note, that.note)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.also, that.also)) return false;
        if (this.tuneOnly != that.tuneOnly) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = java.util.Objects.hashCode(this.id);
        result = result * 31 + java.util.Objects.hashCode(this.label);
        result = result * 31 + Boolean.hashCode(this.mapsEnabled);
        result = result * 31 + this.flash.hashCode();
        result = result * 31 + this.note.hashCode();
        result = result * 31 + this.also.hashCode();
        result = result * 31 + this.tuneOnly.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Software(id=" + this.id + ", label=" + this.label + ", maps=" + this.mapsEnabled + ", flash=" + this.flash + ", note=" + this.note + ", also=" + this.also + ", tuneOnly=" + this.tuneOnly + ")";
    }
}
