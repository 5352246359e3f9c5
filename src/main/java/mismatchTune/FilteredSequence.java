/*
 * Lazy sequence that keeps source items whose predicate result equals sendWhen, building a Kotlin
 * filter or filterNot view over the source on each iterator() call.
 */
package mismatchTune;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.FilteringSequence(sequence, sendWhen, predicate): keeps items whose predicate result equals sendWhen. */
public class FilteredSequence implements Sequence<Object> {

    private final Sequence<Object> source;
    private final boolean sendWhen;
    private final Function1<Object, Boolean> predicate;

    @SuppressWarnings("unchecked")
    public FilteredSequence(Sequence<?> source, boolean sendWhen, Function1<?, ?> predicate) {
        this.source = (Sequence<Object>) source;
        this.sendWhen = sendWhen;
        this.predicate = (Function1<Object, Boolean>) predicate;
    }

    @Override
    public Iterator<Object> iterator() {
        // Example: with sendWhen false and the predicate x > 2 over 1, 2, 3, iteration yields 1,
        // 2.
        return (sendWhen ? SequencesKt.filter(source, predicate) : SequencesKt.filterNot(source, predicate)).iterator();
    }
}
