package values;

import kotlin.jvm.functions.Function0;

/** kotlin.Lazy (lazy { }) under the name values.LazyValue. */
public final class LazyValue extends d.d_2 {
    public LazyValue(Function0<?> initializer) {
        super(initializer);
    }
}
