package p;

/** kotlin.jvm.functions.Function1 with invoke renamed accept (also a p.l_2). */
public interface ResultCallback extends l_2 {

    @Override
    Object accept(Object x);

    @Override
    default Object b(Object x) {
        return accept(x);
    }
}
