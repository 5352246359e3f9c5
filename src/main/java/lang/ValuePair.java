/*
 * Generic immutable pair: both values go to d.b_2 and are also kept in typed public fields.
 */
package lang;

/** kotlin.Pair under the name lang.ValuePair. */
public final class ValuePair<A, B> extends d.b_2<A, B> {
    public final A first;
    public final B second;

    public ValuePair(A first, B second) {
        super(first, second);
        this.first = first;
        this.second = second;
    }
}
