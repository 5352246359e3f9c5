package runtime;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.ObjectRef under the name runtime.ValueRef. */
public final class ValueRef implements Serializable {
    public ValueRef() {
    }
}
