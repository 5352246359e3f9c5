package functions;

/** kotlin.jvm.functions.Function1 under the name functions.ResultCallback. */
public interface ResultCallback extends kotlin.jvm.functions.Function1 {
}
