package runtime;

/** kotlin.jvm.internal.Ref.ObjectRef under the name runtime.Holder (element named value, inherited). */
public class Holder extends refs.Ref {
    public Holder() {
    }
}
