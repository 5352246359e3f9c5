package p;

/** kotlin.jvm.functions.Function2 with invoke renamed c (also a p.Function2). */
public interface p_2 extends Function2 {

    Object c(Object x, Object y);

    @Override
    default Object invoke(Object x, Object y) {
        return c(x, y);
    }
}
