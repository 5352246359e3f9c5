package com.zalrelia.core;

/** One named log signal: its id in the log, a short label and a longer description. */
public final class SignalDef {
    public final String id;
    public final String label;
    public final String description;

    public SignalDef(String id, String label, String description) {
        this.id = id;
        this.label = label;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SignalDef(id=" + id + ", label=" + label + ", description=" + description + ")";
    }
}
