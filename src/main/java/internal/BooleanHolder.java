package internal;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.BooleanRef under the name internal.BooleanHolder. */
public final class BooleanHolder implements Serializable {
    public boolean value;

    public BooleanHolder() {
    }
}
