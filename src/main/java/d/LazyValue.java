package d;

import kotlin.jvm.functions.Function0;

/** kotlin.Lazy (lazy { }) under the name d.LazyValue. */
public final class LazyValue extends d_2 {
    public LazyValue(Function0<?> initializer) {
        super(initializer);
    }
}
