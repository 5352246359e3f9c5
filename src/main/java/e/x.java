package e;

import java.util.Iterator;
import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;

/** A kotlin `Sequence { ... }` object built on one source: a Sequence, an Iterable, or a Function0 giving the Iterator or the first MatchResult (Regex.findAll). */
public class x implements Sequence<Object> {

    private final Object source;

    public x(Object source) {
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        if (source instanceof Sequence) {
            return ((Sequence<Object>) source).iterator();
        }
        if (source instanceof Iterable) {
            return ((Iterable<Object>) source).iterator();
        }
        Function0<Object> start = (Function0<Object>) source;
        Object first = start.invoke();
        if (first instanceof Iterator) {
            return (Iterator<Object>) first;
        }
        return SequencesKt.generateSequence(first, m -> ((MatchResult) m).next()).iterator();
    }
}
