package refs;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.IntRef under the name refs.SelectionHolder. */
public class SelectionHolder implements Serializable {
    public SelectionHolder() {
    }
}
