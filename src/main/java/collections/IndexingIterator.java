/*
 * Pairs each element of a source iterator with a counter starting at 0; hasNext defers to the
 * source.
 */
package collections;

import java.util.Iterator;

/** kotlin.collections.IndexingIterator under the name collections.IndexingIterator. */
public final class IndexingIterator<T> implements Iterator<IndexedValue<T>> {
    public final Iterator<? extends T> source;
    private int index;

    public IndexingIterator(Iterator<? extends T> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public IndexedValue<T> next() {
        int i = index++;
        // i turns negative only after the int wraps past Integer.MAX_VALUE, and that case goes to
        // e.r_2.u0.
        if (i < 0) {
            e.r_2.u0();
        }
        return new IndexedValue<>(i, source.next());
    }
}
