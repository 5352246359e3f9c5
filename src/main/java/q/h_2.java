package q;

import kotlin.jvm.internal.Intrinsics;

/** kotlin.jvm.internal.Intrinsics under its shortened name (members renamed a..h). */
public final class h_2 {
    /** Intrinsics.areEqual(Double, Double). */
    public static boolean a(Double first, Double second) {
        return Intrinsics.areEqual(first, second);
    }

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

    /** Intrinsics.throwUninitializedPropertyAccessException(String). */
    public static void h(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
