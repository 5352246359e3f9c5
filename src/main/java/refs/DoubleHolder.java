package refs;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.DoubleRef under the name refs.DoubleHolder. */
public final class DoubleHolder implements Serializable {
    public double value;

    public DoubleHolder() {
    }
}
