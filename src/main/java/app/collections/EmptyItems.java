package app.collections;

import java.util.List;

/** kotlin.collections.EmptyList.INSTANCE under the name app.collections.EmptyItems. */
@SuppressWarnings("rawtypes")
public final class EmptyItems {
    public static final List INSTANCE = e.z.a;

    private EmptyItems() {
    }
}
