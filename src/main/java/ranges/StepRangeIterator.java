/*
 * Walks an integer progression with Kotlin's progression iterator and mirrors that iterator's
 * hasNext answer in a public field, which is refreshed after each value.
 */
package ranges;

import kotlin.collections.IntIterator;

/** kotlin.ranges.IntProgressionIterator (of a ranges.StepRange) with the hasNext state also exposed as a field. */
public class StepRangeIterator extends IntIterator {

    public boolean hasNext;
    private final IntIterator steps;

    public StepRangeIterator(int first, int last, int step) {
        this.steps = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step).iterator();
        this.hasNext = steps.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = steps.nextInt();
        // Refreshed only after taking the value, so for (1, 3, 1) the field turns false right
        // after 3 is returned.
        hasNext = steps.hasNext();
        return value;
    }
}
