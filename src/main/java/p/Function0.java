package p;

/** kotlin.jvm.functions.Function0 under its own name in package p (an Action too, as the file chooser takes its buckets). */
public interface Function0 extends functions.Action {
}
