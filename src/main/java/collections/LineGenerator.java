package collections;

import java.io.BufferedReader;
import java.util.Iterator;
import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

/** kotlin.io.LinesSequence (the lines of a BufferedReader, read lazily until readLine() gives null). */
public class LineGenerator implements Sequence<Object> {

    private final BufferedReader reader;

    public LineGenerator(int kind, BufferedReader reader) {
        this.reader = reader;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) (Iterator<?>) TextStreamsKt.lineSequence(reader).iterator();
    }
}
