package com.zalrelia.core;

/**
 * The DME program a tune was built for, taken from the software id of the tune file (see
 * {@link FirmwareCompanion#fromId}).
 */
public enum Firmware {
    MS430069("MS43 430069", DmeFamily.MS43),
    MS43X001("MS43 X001", DmeFamily.MS43),
    MS42_0110C6("MS42 0110C6", DmeFamily.MS42),
    UNKNOWN("unknown software", DmeFamily.UNKNOWN);

    /** Lookups from ids and versions. */
    public static final FirmwareCompanion Companion = new FirmwareCompanion();

    private final String label;
    private final DmeFamily family;

    Firmware(String label, DmeFamily family) {
        this.label = label;
        this.family = family;
    }

    /** Name shown to the user, e.g. "MS43 430069". */
    public final String getLabel() {
        return label;
    }

    /** The DME family that runs this program. */
    public final DmeFamily getFamily() {
        return family;
    }
}
