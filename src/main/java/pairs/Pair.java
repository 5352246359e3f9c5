package pairs;

/** kotlin.Pair under the name pairs.Pair (value equality from d.b_2). */
public final class Pair extends d.b_2<Object, Object> {
    public Pair(Object first, Object second) {
        super(first, second);
    }
}
