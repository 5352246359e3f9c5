package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.FloatRef under the name q.FloatRef. */
public final class FloatRef implements Serializable {
    public float element;

    public FloatRef() {
    }
}
