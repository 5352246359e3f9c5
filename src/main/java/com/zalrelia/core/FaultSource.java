package com.zalrelia.core;

/**
 * Which BMW fault list a read-only DME (MS41, MSS54) uses: the list name, the name of its
 * definitions asset set (null when none fits), the record layout and the label shown in the log.
 */
public final class FaultSource {
    public final String listName;
    public final String definitionsName;
    public final RoFaults.Layout layout;
    public final String label;

    public FaultSource(String listName, String definitionsName, RoFaults.Layout layout, String label) {
        this.listName = listName;
        this.definitionsName = definitionsName;
        this.layout = layout;
        this.label = label;
    }
}
