package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.DoubleRef under the name q.DoubleHolder. */
public final class DoubleHolder implements Serializable {
    public double element;

    public DoubleHolder() {
    }
}
