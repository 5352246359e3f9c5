package collections;

import java.util.List;

/** kotlin.collections.EmptyList.INSTANCE under the name collections.EmptyList. */
@SuppressWarnings("rawtypes")
public final class EmptyList {
    public static final List INSTANCE = e.z.a;

    private EmptyList() {
    }
}
