package e;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt__MutableCollectionsJVMKt under its shortened name. */
public final class v_2 {
    private v_2() {
    }

    /** sort(): in-place natural order. */
    public static <T extends Comparable<? super T>> void w0(List<T> list) {
        CollectionsKt.sort(list);
    }
}
