package infoText;

/** kotlin.Unit under the name Done: the single value VALUE. */
public final class Done {
    public static final Done VALUE = new Done();

    private Done() {
    }
}
