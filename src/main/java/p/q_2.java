/*
 * Three-argument function: Function3's invoke passes its arguments in order to a, which
 * implementers supply.
 */
package p;

/** kotlin.jvm.functions.Function3 with invoke renamed a. */
public interface q_2 extends kotlin.jvm.functions.Function3 {

    Object a(Object x, Object y, Object z);

    @Override
    default Object invoke(Object x, Object y, Object z) {
        return a(x, y, z);
    }
}
