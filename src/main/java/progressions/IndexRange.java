package progressions;

import java.util.Iterator;

/** kotlin.ranges.IntRange under the name progressions.IndexRange (also a ranges.IntSpan, as numbers.MathUtils.until feeds both). */
public class IndexRange extends ranges.IntSpan {

    private final int step;

    public IndexRange(int first, int last, int step) {
        super(first, last, step);
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IndexRangeIterator(a, b, step);
    }
}
