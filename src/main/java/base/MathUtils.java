package base;

/** kotlin.TuplesKt.to for int pairs under the name base.MathUtils. */
public final class MathUtils {
    private MathUtils() {
    }

    public static Pair pair(int from, int toExclusive) {
        return new Pair(from, toExclusive);
    }
}
