/*
 * Two-value tuple that hands both values to the d.b_2 base and keeps them as public fields.
 */
package values;

/** kotlin.Pair under the name values.ValuePair. */
public final class ValuePair extends d.b_2<Object, Object> {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        super(first, second);
        this.first = first;
        this.second = second;
    }
}
