package p;

/** kotlin.jvm.functions.Function2 under its own name in package p. */
public interface Function2 extends kotlin.jvm.functions.Function2 {
}
