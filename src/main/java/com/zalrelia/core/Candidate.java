/*
 * Holds a candidate: a required id, a mutable weight, an optional note and a hits list; the
 * two-argument constructor sets weight 0.8 and no note.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class Candidate {
    public final String id;
    public final String note;
    public double weight;
    public final ArrayList hits;

    public Candidate(String id, double weight, ArrayList hits, String note) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.weight = weight;
        this.hits = hits;
        this.note = note;
    }

    public Candidate(String id, ArrayList hits) {
        this(id, 0.8, hits, null);
    }
}
