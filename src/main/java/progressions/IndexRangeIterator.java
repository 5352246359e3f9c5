/*
 * Walks an integer progression by delegating to Kotlin's progression iterator, keeping its hasNext
 * answer in the public field hasMore.
 */
package progressions;

import kotlin.collections.IntIterator;

/** kotlin.ranges.IntProgressionIterator with the hasNext state exposed as the field hasMore. */
public class IndexRangeIterator extends IntIterator {

    public boolean hasMore;
    private final IntIterator steps;

    public IndexRangeIterator(int first, int last, int step) {
        this.steps = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step).iterator();
        this.hasMore = steps.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        int value = steps.nextInt();
        // Recomputed per value, so hasMore goes false right after the last one; nextInt past the
        // end throws NoSuchElementException.
        hasMore = steps.hasNext();
        return value;
    }
}
