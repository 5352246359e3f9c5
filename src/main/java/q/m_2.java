package q;

/** kotlin.jvm.internal.Ref.IntRef under its shortened name (element renamed a). */
public final class m_2 extends runtime.IntRef {
    public int a;

    public m_2() {
    }
}
