package lang;

/** kotlin.Unit under the name Done (the field holds kotlin.Unit.INSTANCE). */
public final class Done {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
