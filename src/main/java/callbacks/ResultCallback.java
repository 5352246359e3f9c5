package callbacks;

/** kotlin.jvm.functions.Function1 (a line logger) under the names accept / log / report; also a functions.Callback. */
public interface ResultCallback extends functions.Callback {

    default Object accept(Object x) {
        return invoke(x);
    }

    default Object log(Object x) {
        return accept(x);
    }

    default Object report(Object x) {
        return accept(x);
    }
}
