package base;

/** kotlin.Unit under the name NoResult (the field holds kotlin.Unit.INSTANCE). */
public final class NoResult {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
