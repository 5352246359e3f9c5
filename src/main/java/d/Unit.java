package d;

/** kotlin.Unit under the name d.Unit: the single value, reachable as INSTANCE and as c. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();
    public static final Unit c = INSTANCE;

    private Unit() {
    }
}
