package runtime;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.IntRef under the name runtime.IntRef (element used as element and as value). */
public class IntRef implements Serializable {
    public int element;
    public int value;

    public IntRef() {
    }
}
