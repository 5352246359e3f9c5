package refs;

/** kotlin.jvm.internal.Ref.ObjectRef under the name refs.ObjectHolder (element named value, inherited). */
public final class ObjectHolder extends Ref {
    public ObjectHolder() {
    }
}
