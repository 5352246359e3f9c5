package e;

import java.util.Map;

/** kotlin.collections.EmptyMap.INSTANCE under the name e.EmptyMap. */
@SuppressWarnings("rawtypes")
public final class EmptyMap {
    public static final Map INSTANCE = a0.a;

    private EmptyMap() {
    }
}
