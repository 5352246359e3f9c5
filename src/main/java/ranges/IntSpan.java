/*
 * Iterable integer range that keeps the normalized first and last in the public fields a and b,
 * computed once by Kotlin's fromClosedRange; iteration uses a fresh IntProgressionIterator.
 */
package ranges;

import java.util.Iterator;

/** kotlin.ranges.IntRange with first / last renamed a / b. */
public class IntSpan implements Iterable<Integer> {

    public final int a;
    public final int b;
    private final int step;

    public IntSpan(int first, int last, int step) {
        // Step 0 throws IllegalArgumentException.
        kotlin.ranges.IntProgression p = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.a = p.getFirst();
        this.b = p.getLast();
        this.step = p.getStep();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(a, b, step);
    }
}
