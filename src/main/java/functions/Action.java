package functions;

/** kotlin.jvm.functions.Function0 under the names get / perform / invoke / run (override any one). */
public interface Action extends kotlin.jvm.functions.Function0 {

    @Override
    default Object invoke() {
        return get();
    }

    default Object get() {
        return perform();
    }

    default Object perform() {
        return run();
    }

    default Object run() {
        return invoke();
    }
}
