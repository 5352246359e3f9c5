package q;

import kotlin.jvm.internal.CallableReference;

/**
 * kotlin.jvm.internal.FunctionReferenceImpl under its shortened name: the base of callable
 * references (arity, bound receiver b_3, owner class, name, JVM signature).
 */
public abstract class e_2 implements java.io.Serializable {
    protected final Object b_3;

    public e_2(int arity, Class owner, String name, String signature) {
        this(arity, CallableReference.NO_RECEIVER, owner, name, signature);
    }

    public e_2(int arity, Object receiver, Class owner, String name, String signature) {
        this.b_3 = receiver;
    }
}
