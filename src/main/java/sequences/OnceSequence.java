/*
 * Wraps a Kotlin sequence so it can be iterated only once; the constrained view is built up front
 * and every iterator() call goes to it.
 */
package sequences;

import java.util.Iterator;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.ConstrainedOnceSequence (Sequence.constrainOnce()): iterator() may be taken only once. */
public class OnceSequence implements ItemSequence {

    private final Sequence<?> once;

    public OnceSequence(Sequence<?> source) {
        // constrainOnce makes a second iterator() call throw IllegalStateException.
        this.once = SequencesKt.constrainOnce(source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) once.iterator();
    }
}
