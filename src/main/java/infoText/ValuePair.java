package infoText;

/** kotlin.Pair under the name infoText.ValuePair (components named left/right). */
public final class ValuePair extends d.b_2<Object, Object> {
    public final Object left;
    public final Object right;

    public ValuePair(Object left, Object right) {
        super(left, right);
        this.left = left;
        this.right = right;
    }
}
