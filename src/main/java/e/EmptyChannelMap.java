package e;

import java.util.Map;

/** kotlin.collections.EmptyMap.INSTANCE under the name e.EmptyChannelMap. */
@SuppressWarnings("rawtypes")
public final class EmptyChannelMap {
    public static final Map INSTANCE = a0.a;

    private EmptyChannelMap() {
    }
}
