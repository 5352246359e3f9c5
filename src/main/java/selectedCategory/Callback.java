package selectedCategory;

/** kotlin.jvm.functions.Function1 under the names call / invoke (override either). */
public interface Callback extends kotlin.jvm.functions.Function1 {

    @Override
    default Object invoke(Object x) {
        return call(x);
    }

    default Object call(Object x) {
        return invoke(x);
    }
}
