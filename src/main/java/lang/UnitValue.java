package lang;

/** kotlin.Unit under the name UnitValue (the field holds kotlin.Unit.INSTANCE). */
public final class UnitValue {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
