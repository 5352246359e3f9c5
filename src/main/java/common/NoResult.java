package common;

/** kotlin.Unit under the name NoResult (the field holds kotlin.Unit.INSTANCE). */
public final class NoResult {
    public static final kotlin.Unit value = kotlin.Unit.INSTANCE;
}
