package com.zalrelia.core;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Ready-made channel assignments for every slot of the drawn cluster. A value is a signal key of
 * LogSignals, or several keys joined by '|' of which the first one with data is shown
 * (ClusterView.refreshSlots). STREET is the default and the fallback for unassigned slots.
 */
public enum ClusterGauges$Preset {
    STREET("Street", new String[]{"AFR", "BOOST|MAP", "OIL", "COOLANT", "IAT", "TIMING", "KNOCK", "INJDC", "TRIM", "VOLTS"}),
    DRIFT("Drift", new String[]{"BOOST|MAP", "AFR", "COOLANT", "IAT", "SPEED", "TIMING", "AFR", "KNOCK", "INJDC", "PEDAL"}),
    DRAG("Drag", new String[]{"SPEED", "BOOST|MAP", "OIL", "COOLANT", "AFR", "INJDC", "AFR", "INJDC", "KNOCK", "TIMING"});

    private final String label;
    private final Map<ClusterGauges$Slot, String> slots;

    /** picks holds one option per slot, in ClusterGauges$Slot declaration order. */
    ClusterGauges$Preset(String label, String[] picks) {
        this.label = label;
        EnumMap<ClusterGauges$Slot, String> map = new EnumMap<>(ClusterGauges$Slot.class);
        ClusterGauges$Slot[] order = ClusterGauges$Slot.values();
        for (int i = 0; i < order.length; i++) {
            map.put(order[i], picks[i]);
        }
        this.slots = Collections.unmodifiableMap(map);
    }

    /** Display name of the preset. */
    public final String getLabel() {
        return this.label;
    }

    /** Read-only slot assignment; callers copy it before changing a slot. */
    public final Map<ClusterGauges$Slot, String> getSlots() {
        return this.slots;
    }
}
