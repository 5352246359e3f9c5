/*
 * Steps through an integer progression with Kotlin's iterator and caches its hasNext result in
 * field c, which nextInt refreshes after each value.
 */
package t;

import kotlin.collections.IntIterator;

/** kotlin.ranges.IntProgressionIterator with the hasNext state exposed as the field c. */
public class c_2 extends IntIterator {

    public boolean c;
    private final IntIterator steps;

    public c_2(int first, int last, int step) {
        this.steps = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step).iterator();
        this.c = steps.hasNext();
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public int nextInt() {
        int value = steps.nextInt();
        // Set after taking the value, so c turns false as soon as the last element has been
        // returned.
        c = steps.hasNext();
        return value;
    }
}
