package internal;

/** kotlin.jvm.internal.Intrinsics with project-renamed members. */
public final class Intrinsics {
    /** Intrinsics.throwUninitializedPropertyAccessException(String). */
    public static void fail(String propertyName) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** Intrinsics.areEqual(Object, Object). */
    public static boolean keysMatch(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    /** Intrinsics.checkNotNull(Object). */
    public static void requireNonNullValue(Object object) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(object);
    }

    /** Intrinsics.checkNotNullParameter(Object, String). */
    public static void requireParam(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Intrinsics.checkNotNullExpressionValue(Object, String). */
    public static void requireValue(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
