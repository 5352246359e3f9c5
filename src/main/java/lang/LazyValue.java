package lang;

import kotlin.jvm.functions.Function0;

/** kotlin.Lazy (lazy { }) under the name lang.LazyValue (value read by get() or a()). */
public final class LazyValue extends d.d_2 {
    public LazyValue(Function0<?> initializer) {
        super(initializer);
    }

    public Object get() {
        return a();
    }
}
