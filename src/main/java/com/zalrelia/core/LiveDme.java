package com.zalrelia.core;

/** A DME found live on the bus: where it answered, its family, a display label and its raw identification. */
public final class LiveDme {
    public final DmeBus bus;
    public final DmeFamily family;
    /** Part number and data reference joined by a space, e.g. "7551615 0044G0". */
    public final String label;
    /** The identification reply as received. */
    public final byte[] identRaw;
    /** Variant name (e.g. "MS45.1"), or an empty string when not known. */
    public final String variant;
    /** The parsed MS45 identification, or null for other families. */
    public final Ms45Ident ms45;

    public LiveDme(DmeBus bus, DmeFamily family, String label, byte[] identRaw, String variant, Ms45Ident ms45) {
        this.bus = bus;
        this.family = family;
        this.label = label;
        this.identRaw = identRaw;
        this.variant = variant;
        this.ms45 = ms45;
    }

    @Override
    public String toString() {
        return "LiveDme(bus=" + bus + ", family=" + family + ", label=" + label + ", variant=" + variant + ")";
    }
}
