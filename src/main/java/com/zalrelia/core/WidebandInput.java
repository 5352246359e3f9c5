/*
 * Inputs a wideband sensor can be wired to, each pairing display text with a channel identifier
 * string. NONE stands for no wideband and has an empty channel identifier.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum WidebandInput {
    DTML("DMTL input (leak-check pump pin)", "DTMLINPUT"),
    FUEL_CAP("Fuel cap input", "FUCINPUT"),
    DOWN_O2_B1("Downstream O2 bank 1 input", "LSDOWNINPUT1"),
    DOWN_O2_B2("Downstream O2 bank 2 input", "LSDOWNINPUT2"),
    EGT_UP_B2("Upstream EGT bank 2 input", "TEGUPINPUT2"),
    EGT_DOWN_B2("Downstream EGT bank 2 input", "TEGDOWNINPUT2"),
    /**
     * An empty channel identifier here marks that no input channel is selected.
     */
    NONE("No wideband", "");

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String channelId;
    private final String label;

    /**
     * The label comes first and the channel identifier second.
     */
    WidebandInput(String str, String str2) {
        this.label = str;
        this.channelId = str2;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final String getLabel() {
        return this.label;
    }
}
