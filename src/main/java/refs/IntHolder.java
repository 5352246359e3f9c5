package refs;

/** kotlin.jvm.internal.Ref.IntRef under the name refs.IntHolder. */
public final class IntHolder extends SelectionHolder {
    public int value;

    public IntHolder() {
    }
}
