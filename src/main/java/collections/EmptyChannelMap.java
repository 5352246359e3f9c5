/*
 * Exposes e.a0.a as the raw-typed constant INSTANCE, read once when this class initialises.
 */
package collections;

import java.util.Map;

/** kotlin.collections.EmptyMap.INSTANCE under the name collections.EmptyChannelMap. */
@SuppressWarnings("rawtypes")
public final class EmptyChannelMap {
    public static final Map INSTANCE = e.a0.a;

    private EmptyChannelMap() {
    }
}
