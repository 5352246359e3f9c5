package lang;

/** kotlin.Unit under the name UnitResult (the field holds kotlin.Unit.INSTANCE). */
public final class UnitResult {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
