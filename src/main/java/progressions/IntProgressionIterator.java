/*
 * Integer progression iterator that rebuilds the Kotlin progression from its bounds and forwards
 * hasNext and nextInt to that progression's iterator unchanged.
 */
package progressions;

import kotlin.collections.IntIterator;

/** kotlin.ranges.IntProgressionIterator under the name progressions.IntProgressionIterator. */
public class IntProgressionIterator extends IntIterator {

    private final IntIterator steps;

    public IntProgressionIterator(int first, int last, int step) {
        this.steps = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step).iterator();
    }

    @Override
    public boolean hasNext() {
        return steps.hasNext();
    }

    @Override
    public int nextInt() {
        // Past the end this throws NoSuchElementException.
        return steps.nextInt();
    }
}
