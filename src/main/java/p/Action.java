package p;

/** kotlin.jvm.functions.Function0 under the names run / call (override either). */
public interface Action extends kotlin.jvm.functions.Function0 {

    @Override
    default Object invoke() {
        return run();
    }

    default Object run() {
        return call();
    }

    default Object call() {
        return run();
    }
}
