package d;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** kotlin.Lazy built by lazy { } (SynchronizedLazyImpl) under its shortened name (value renamed a). */
public class d_2 {
    private final Lazy<Object> lazy;

    public d_2(Function0<?> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public Object a() {
        return lazy.getValue();
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
