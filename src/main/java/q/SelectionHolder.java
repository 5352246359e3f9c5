package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.IntRef under the name q.SelectionHolder (element named index). */
public final class SelectionHolder implements Serializable {
    public int index;

    public SelectionHolder() {
    }
}
