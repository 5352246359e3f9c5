package e;

import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt__MutableCollectionsKt under its shortened name. */
public final class w_2 {
    private w_2() {
    }

    /** addAll with the arguments swapped: adds every element of source to destination. */
    public static <T> boolean x0(Iterable<? extends T> source, Collection<? super T> destination) {
        return CollectionsKt.addAll(destination, source);
    }

    /** removeAll(predicate): removes the elements for which the predicate returns true. */
    @SuppressWarnings("unchecked")
    public static <T> boolean y0(List<T> list, Function1<? super T, ?> predicate) {
        return CollectionsKt.removeAll(list, (Function1<? super T, Boolean>) predicate);
    }
}
