package p;

/** kotlin.jvm.functions.Function1 under the names accept / invoke. */
public interface Callback extends kotlin.jvm.functions.Function1 {

    default Object accept(Object x) {
        return invoke(x);
    }
}
