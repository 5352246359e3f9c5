package com.zalrelia.core;

import java.util.List;

/**
 * A chassis in the virtual dyno's catalog ({@link DynoCar#chassisModels}): id, title, model years
 * and its body styles, and whether it is all-wheel drive as standard (X3, X5).
 */
public final class ChassisModel {
    /** Id stored on a car (for example "E46"). */
    public final String id;
    /** Display title, for example "E46 3 Series". */
    public final String title;
    /** Model years, first to last. */
    public final t.d_2 years;
    /** Body styles ({@link BodyVariant}); the first is the default. */
    public final List<BodyVariant> bodies;
    /** AWD as standard: no AWD conversion weight is added and no drive choice is offered. */
    public final boolean standardAwd;
    /** The same value as {@link #standardAwd}: when set, the car dialog offers no drive choice. */
    public final boolean enabled;

    public ChassisModel(String id, String title, t.d_2 years, List<BodyVariant> bodies, boolean standardAwd) {
        this.id = id;
        this.title = title;
        this.years = years;
        this.bodies = bodies;
        this.standardAwd = standardAwd;
        this.enabled = standardAwd;
    }

    @Override
    public String toString() {
        return "ChassisModel(id=" + id + ", title=" + title + ", years=" + years + ", bodies=" + bodies
                + ", standardAwd=" + standardAwd + ")";
    }
}
