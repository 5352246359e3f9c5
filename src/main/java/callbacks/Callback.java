package callbacks;

/** kotlin.jvm.functions.Function1 with invoke renamed apply (also a p.l_2). */
public interface Callback extends p.l_2 {

    Object apply(Object x);

    @Override
    default Object b(Object x) {
        return apply(x);
    }
}
