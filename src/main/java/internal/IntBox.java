package internal;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.IntRef under the name internal.IntBox. */
public final class IntBox implements Serializable {
    public int value;

    public IntBox() {
    }
}
