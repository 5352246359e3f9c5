package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.BooleanRef under the name q.FlagHolder (element as value). */
public final class FlagHolder implements Serializable {
    public boolean value;

    public FlagHolder() {
    }
}
