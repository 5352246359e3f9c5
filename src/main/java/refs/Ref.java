package refs;

/** kotlin.jvm.internal.Ref.ObjectRef under the name refs.Ref (element and value both inherited). */
public class Ref extends runtime.Ref {
    public Ref() {
    }
}
