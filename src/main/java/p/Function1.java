package p;

/** kotlin.jvm.functions.Function1 under its own name in package p (also a p.l_2). */
public interface Function1 extends l_2 {

    @Override
    Object invoke(Object x);

    @Override
    default Object b(Object x) {
        return invoke(x);
    }
}
