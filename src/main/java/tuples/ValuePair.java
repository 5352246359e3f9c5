package tuples;

/** kotlin.Pair under the name tuples.ValuePair (first component read as d.b_2.a by the map builders). */
public final class ValuePair extends d.b_2<Object, Object> {
    public final Object second;

    public ValuePair(Object first, Object second) {
        super(first, second);
        this.second = second;
    }
}
