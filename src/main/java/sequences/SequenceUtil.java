/*
 * Exposes a Kotlin sequence as a Java Iterable without copying; each iteration asks the sequence
 * for a new iterator.
 */
package sequences;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.SequencesKt.asIterable under the name sequences.SequenceUtil. */
public final class SequenceUtil {

    private SequenceUtil() {
    }

    public static Iterable<?> toIterable(Sequence<?> s) {
        return SequencesKt.asIterable(s);
    }
}
