package functions;

/** kotlin.jvm.functions.Function1 under the names invoke / call / b (implementers override invoke). */
public interface Callback extends kotlin.jvm.functions.Function1 {

    @Override
    Object invoke(Object x);

    default Object call(Object x) {
        return invoke(x);
    }

    default Object b(Object x) {
        return invoke(x);
    }
}
