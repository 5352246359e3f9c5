package app.callbacks;

/** kotlin.jvm.functions.Function1 with invoke renamed accept. */
public interface Callback extends kotlin.jvm.functions.Function1 {

    Object accept(Object x);

    @Override
    default Object invoke(Object x) {
        return accept(x);
    }
}
