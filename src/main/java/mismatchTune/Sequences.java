/*
 * Returns the smallest Double in a sequence via Kotlin's minOrNull: null when the sequence is
 * empty, NaN if any item is NaN.
 */
package mismatchTune;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.SequencesKt.minOrNull(Sequence<Double>) under the name extremeOrNull. */
public final class Sequences {

    private Sequences() {
    }

    @SuppressWarnings("unchecked")
    public static Double extremeOrNull(Sequence<?> s) {
        return SequencesKt.minOrNull((Sequence<Double>) s);
    }
}
