/*
 * Static sequence helpers: p returns the first item, or null for an empty sequence, and q collects
 * every item into a List.
 */
package v;

import java.util.List;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.SequencesKt (firstOrNull, toList) under its shortened name. */
public final class g_2 {

    private g_2() {
    }

    public static Object p(Sequence<?> s) {
        return SequencesKt.firstOrNull(s);
    }

    public static List<?> q(Sequence<?> s) {
        return SequencesKt.toList(s);
    }
}
