/*
 * Passes both values to d.b_2 and also keeps them in the final fields first and second.
 */
package base;

/** kotlin.Pair under the name base.Pair. */
public final class Pair extends d.b_2<Object, Object> {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        super(first, second);
        this.first = first;
        this.second = second;
    }
}
