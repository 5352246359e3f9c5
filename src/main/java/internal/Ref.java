package internal;

/** kotlin.jvm.internal.Ref.ObjectRef under the name internal.Ref (element named value, inherited). */
public final class Ref extends q.Ref {
    public Ref() {
    }
}
