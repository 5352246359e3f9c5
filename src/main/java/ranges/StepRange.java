/*
 * Builds an integer progression with Kotlin's fromClosedRange, keeps its normalized first, last
 * and step, and hands each iterator() call a fresh StepRangeIterator.
 */
package ranges;

import java.util.Iterator;

/** kotlin.ranges.IntProgression under the name ranges.StepRange. */
public class StepRange implements Iterable<Integer> {

    public final int first;
    public final int last;
    private final int step;

    public StepRange(int first, int last, int step) {
        // fromClosedRange moves last onto the step grid, so (1, 10, 4) stores last 9; a zero step
        // throws IllegalArgumentException.
        kotlin.ranges.IntProgression p = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.first = p.getFirst();
        this.last = p.getLast();
        this.step = p.getStep();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new StepRangeIterator(first, last, step);
    }
}
