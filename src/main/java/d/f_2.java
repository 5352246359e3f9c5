package d;

/** kotlin.Unit under its shortened name: the single value c (INSTANCE renamed). */
public final class f_2 {
    public static final f_2 c = new f_2();

    private f_2() {
    }
}
