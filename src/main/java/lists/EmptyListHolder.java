package lists;

import java.util.List;

/** kotlin.collections.EmptyList.INSTANCE under the name lists.EmptyListHolder (field EMPTY). */
@SuppressWarnings("rawtypes")
public final class EmptyListHolder {
    public static final List EMPTY = e.z.a;

    private EmptyListHolder() {
    }
}
