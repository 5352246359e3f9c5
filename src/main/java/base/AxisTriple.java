package base;

/** kotlin.Triple under the name base.AxisTriple (second and third components named axis and index). */
public final class AxisTriple extends d.e_2<Object, Object, Object> {
    public final Object axis;
    public final Object index;

    public AxisTriple(Object first, Object axis, Object index) {
        super(first, axis, index);
        this.axis = axis;
        this.index = index;
    }
}
