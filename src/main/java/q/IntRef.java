package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.IntRef under the name q.IntRef. */
public final class IntRef implements Serializable {
    public int element;

    public IntRef() {
    }
}
