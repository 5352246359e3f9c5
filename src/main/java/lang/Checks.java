package lang;

import kotlin.jvm.internal.Intrinsics;

/** kotlin.jvm.internal.Intrinsics with the same one-letter member names as q.h_2. */
public final class Checks {
    /** Intrinsics.areEqual(Object, Object). */
    public static boolean b(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** Intrinsics.checkNotNull(Object). */
    public static void c(Object object) {
        Intrinsics.checkNotNull(object);
    }

    /** Intrinsics.checkNotNullExpressionValue(Object, String). */
    public static void e(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Intrinsics.checkNotNullParameter(Object, String). */
    public static void f(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
