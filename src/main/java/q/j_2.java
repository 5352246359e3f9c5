package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.BooleanRef under its shortened name (element renamed a). */
public final class j_2 implements Serializable {
    public boolean a;

    public j_2() {
    }
}
