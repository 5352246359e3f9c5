package d;

/** kotlin.Pair under the name d.Pair (components readable as first/second and as a/b). */
public final class Pair extends b_2<Object, Object> {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        super(first, second);
        this.first = first;
        this.second = second;
    }
}
