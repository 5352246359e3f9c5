/*
 * Holds one car entry. The slot, the scale flag and the Segment config are fixed when it is built;
 * the base weight, year, engine, label and the default and edited flags can be changed afterwards.
 */
package com.zalrelia.pages;

import com.zalrelia.core.PullRecord;
import com.zalrelia.core.Run;
import com.zalrelia.core.Segment;

public final class CarDraft {
    public final int slot;
    public final boolean hasScale;
    public int baseWeight;
    public Integer year;
    public Run engine;
    public String label;
    public final Segment config;
    public boolean isDefault = false;
    public boolean isEdited = false;

    /**
     * Engine and label always start null here, whatever PullRecord is passed in.
     */
    public CarDraft(int slot, int baseWeight, Integer year, PullRecord r,
             Segment config, boolean hasScale) {
        this.slot = slot;
        this.baseWeight = baseWeight;
        this.year = year;
        this.engine = null;
        this.label = null;
        this.config = config;
        this.hasScale = hasScale;
    }
}
