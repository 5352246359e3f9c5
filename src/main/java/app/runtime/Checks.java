package app.runtime;

import kotlin.jvm.internal.Intrinsics;

/** kotlin.jvm.internal.Intrinsics under the name Checks. */
public final class Checks {
    /** Intrinsics.areEqual(Object, Object). */
    public static boolean isSame(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
