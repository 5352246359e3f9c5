package functions;

/** kotlin.jvm.functions.Function3 (stage, done, total progress) with callers using the name onProgress. */
public interface ProgressListener extends kotlin.jvm.functions.Function3 {

    default Object onProgress(Object stage, Object done, Object total) {
        return invoke(stage, done, total);
    }
}
