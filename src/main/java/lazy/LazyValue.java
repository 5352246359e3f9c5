package lazy;

import kotlin.jvm.functions.Function0;

/** kotlin.Lazy (lazy { }) under the name lazy.LazyValue. */
public final class LazyValue extends d.d_2 {
    public LazyValue(Function0<?> initializer) {
        super(initializer);
    }
}
