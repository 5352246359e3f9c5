package base;

/** kotlin.Unit under the name Unit (the field holds kotlin.Unit.INSTANCE). */
public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
