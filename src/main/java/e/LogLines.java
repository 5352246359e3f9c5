package e;

import java.util.Iterator;
import java.util.List;

/** The Iterable view of a list made by kotlin.collections (Iterable { list.iterator() }) under the name e.LogLines. */
public final class LogLines implements Iterable<Object> {
    private final List<?> source;

    public LogLines(int kind, List<?> source) {
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) source.iterator();
    }
}
