package functions;

/** kotlin.jvm.functions.Function0 under the names run / invoke (override either). */
public interface ResultAction extends kotlin.jvm.functions.Function0 {

    @Override
    default Object invoke() {
        return run();
    }

    default Object run() {
        return invoke();
    }
}
