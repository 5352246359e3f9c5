/*
 * Iterable integer progression: Kotlin's fromClosedRange normalizes the bounds once, and each
 * iterator() call returns a new IntProgressionIterator over them.
 */
package progressions;

import java.util.Iterator;

/** kotlin.ranges.IntProgression under the name progressions.IntProgression. */
public class IntProgression implements Iterable<Integer> {

    private final int first;
    private final int last;
    private final int step;

    public IntProgression(int first, int last, int step) {
        // Step 0 throws IllegalArgumentException; (10, 0, -4) keeps last 2, giving 10, 6, 2.
        kotlin.ranges.IntProgression p = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.first = p.getFirst();
        this.last = p.getLast();
        this.step = p.getStep();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
