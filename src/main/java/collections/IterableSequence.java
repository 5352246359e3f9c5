package collections;

import java.util.Iterator;
import kotlin.sequences.Sequence;

/** The Sequence returned by Iterable.asSequence(): its iterator is the source's iterator. */
public class IterableSequence implements Sequence<Object> {

    private final Iterable<?> source;

    public IterableSequence(int kind, Iterable<?> source) {
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) source.iterator();
    }
}
