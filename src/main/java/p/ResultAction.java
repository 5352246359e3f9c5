package p;

/** kotlin.jvm.functions.Function0 with invoke renamed call. */
public interface ResultAction extends kotlin.jvm.functions.Function0 {

    Object call();

    @Override
    default Object invoke() {
        return call();
    }
}
