/*
 * Iterable integer progression whose bounds are normalized once in the constructor and handed to a
 * fresh StepIterator on each iterator() call.
 */
package lastXdf;

import java.util.Iterator;

/** kotlin.ranges.IntProgression with first / last named start / end. */
public class IntSteps implements Iterable<Integer> {

    public final int start;
    public final int end;
    private final int step;

    public IntSteps(int first, int last, int step) {
        // Step 0 throws IllegalArgumentException; (0, 10, 3) gives end 9, the last value actually
        // reached.
        kotlin.ranges.IntProgression p = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.start = p.getFirst();
        this.end = p.getLast();
        this.step = p.getStep();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new StepIterator(start, end, step);
    }
}
