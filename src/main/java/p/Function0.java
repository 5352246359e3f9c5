package p;

/** kotlin.jvm.functions.Function0 under its own name in package p. */
public interface Function0 extends kotlin.jvm.functions.Function0 {
}
