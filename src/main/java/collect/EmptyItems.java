package collect;

import java.util.List;

/** kotlin.collections.EmptyList.INSTANCE under the name collect.EmptyItems. */
@SuppressWarnings("rawtypes")
public final class EmptyItems {
    public static final List INSTANCE = e.z.a;

    private EmptyItems() {
    }
}
