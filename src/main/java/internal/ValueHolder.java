package internal;

/** kotlin.jvm.internal.Ref.DoubleRef under the name internal.ValueHolder (passed where q.k_2 is expected). */
public final class ValueHolder extends q.k_2 {
    public ValueHolder() {
    }
}
