/*
 * Fixed set of MS45 variants, each holding a display label, a hardware reference, a supported
 * version string, the OS family code that version belongs to, and a map from family code to
 * version. UNKNOWN is the catch-all entry, with empty strings and an empty map.
 */
package com.zalrelia.core;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;

public enum Ms45Variant {
    /**
     * The supported version is the map entry keyed by the supported OS family; for example, BO
     * maps to 456BO02S.
     */
    MS45_0(
            "MS45.0",
            "0044560",
            "456BO02S",
            "BO",
            MapsKt.mapOf(
                    new Pair("BO", "456BO02S"),
                    new Pair("BN", "456BN00S")
            )
    ),
    MS45_1(
            "MS45.1",
            "0044570",
            "457LO02S",
            "LO",
            MapsKt.mapOf(
                    new Pair("LO", "457LO02S"),
                    new Pair("LN", "457LN00S")
            )
    ),
    /**
     * With an empty map, any family lookup on this entry finds nothing.
     */
    UNKNOWN(
            "Unknown MS45",
            "",
            "",
            "",
            MapsKt.emptyMap()
    );

    /**
     * Built once from values(), so getEntries returns the same list in declaration order.
     */
    private static final EnumEntries<Ms45Variant> ENTRIES = CloseUtils.enumEntriesOf(values());

    public static final Ms45VariantFinder Companion = new Ms45VariantFinder();

    private final String label;
    private final String hwRef;
    private final String supportedVersion;
    private final String supportedOsFamily;
    private final Map<String, String> mapsByFamily;

    /**
     * Arguments arrive in order: label, hwRef, supportedVersion, supportedOsFamily, mapsByFamily.
     */
    private Ms45Variant(String str, String str2, String str3, String str4, Map<String, String> map) {
        this.label = str;
        this.hwRef = str2;
        this.supportedVersion = str3;
        this.supportedOsFamily = str4;
        this.mapsByFamily = map;
    }

    public static EnumEntries<Ms45Variant> getEntries() {
        return ENTRIES;
    }

    public final String getHwRef() {
        return this.hwRef;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns the stored map itself, as built by MapsKt.mapOf at declaration.
     */
    public final Map<String, String> getMapsByFamily() {
        return this.mapsByFamily;
    }

    public final String getSupportedOsFamily() {
        return this.supportedOsFamily;
    }

    public final String getSupportedVersion() {
        return this.supportedVersion;
    }
}
