package runtime;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.BooleanRef under the name runtime.FlagHolder (element used as value and as found). */
public class FlagHolder implements Serializable {
    public boolean value;
    public boolean found;

    public FlagHolder() {
    }
}
