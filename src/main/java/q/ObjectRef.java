package q;

/** kotlin.jvm.internal.Ref.ObjectRef under the name q.ObjectRef. */
public class ObjectRef extends app.runtime.Ref {
    public Object element;

    public ObjectRef() {
    }
}
