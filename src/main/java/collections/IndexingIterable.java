package collections;

import java.util.Iterator;
import kotlin.jvm.functions.Function0;

/** kotlin.collections.IndexingIterable (what withIndex() returns) under the name collections.IndexingIterable. */
public final class IndexingIterable<T> implements Iterable<IndexedValue<T>> {
    private final Function0<? extends Iterator<? extends T>> iteratorFactory;

    /** kind is the R8 merged-class id the call site passes; it does not change the behaviour. */
    public IndexingIterable(int kind, Function0<? extends Iterator<? extends T>> iteratorFactory) {
        this.iteratorFactory = iteratorFactory;
    }

    @Override
    public Iterator<IndexedValue<T>> iterator() {
        return new IndexingIterator<>(iteratorFactory.invoke());
    }
}
