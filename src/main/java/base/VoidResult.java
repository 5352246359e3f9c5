package base;

/** kotlin.Unit under the name VoidResult (the field holds kotlin.Unit.INSTANCE). */
public final class VoidResult {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
