package c;

/**
 * kotlin.jvm.internal.FunctionBase-style function marker under its shortened name; it also lets a
 * three-argument kotlin Function3 implementer pass as p.q_2 and functions.ProgressListener.
 */
public interface b_2 extends p.q_2, functions.ProgressListener {
    Object invoke(Object p1, Object p2, Object p3);

    default Object a(Object p1, Object p2, Object p3) {
        return invoke(p1, p2, p3);
    }
}
