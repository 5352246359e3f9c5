/*
 * An immutable pair of a position and an element, filled by IndexingIterator.next with the index
 * counted from 0.
 */
package collections;

/** kotlin.collections.IndexedValue under the name collections.IndexedValue. */
public final class IndexedValue<T> {
    public final int index;
    public final T value;

    public IndexedValue(int index, T value) {
        this.index = index;
        this.value = value;
    }
}
