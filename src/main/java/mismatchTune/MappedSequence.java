/*
 * Lazy sequence that applies transform to each source item, built as a Kotlin map view each time
 * iterator() is called, so nothing runs until iteration.
 */
package mismatchTune;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.TransformingSequence(sequence, transformer): each item mapped through the function. */
public class MappedSequence implements Sequence<Object> {

    private final Sequence<Object> source;
    private final Function1<Object, Object> transform;

    @SuppressWarnings("unchecked")
    public MappedSequence(Sequence<?> source, Function1<?, ?> transform) {
        this.source = (Sequence<Object>) source;
        this.transform = (Function1<Object, Object>) transform;
    }

    @Override
    public Iterator<Object> iterator() {
        // Each iterator() call walks the source again, so transform runs once per item on every
        // pass.
        return SequencesKt.map(source, transform).iterator();
    }
}
