package p;

/** kotlin.jvm.functions.Function1 with invoke renamed b (also callbacks.ResultCallback, functions.Callback, p.Callback). */
public interface l_2 extends callbacks.ResultCallback, Callback {

    @Override
    Object b(Object x);

    @Override
    default Object invoke(Object x) {
        return b(x);
    }

    @Override
    default Object accept(Object x) {
        return b(x);
    }

    default Object format(Object x) {
        return b(x);
    }
}
