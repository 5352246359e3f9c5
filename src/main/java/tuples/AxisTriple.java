/*
 * Three-value tuple that passes its values to the d.e_2 base and also keeps them in its own public
 * fields first, second and third.
 */
package tuples;

/** kotlin.Triple under the name tuples.AxisTriple. */
public final class AxisTriple extends d.e_2<Object, Object, Object> {
    public final Object first;
    public final Object second;
    public final Object third;

    public AxisTriple(Object first, Object second, Object third) {
        super(first, second, third);
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
