package q;

/** kotlin.jvm.internal.Ref.ObjectRef under the name q.Ref (element inherited). */
public class Ref extends n_2 {
    public Ref() {
    }
}
