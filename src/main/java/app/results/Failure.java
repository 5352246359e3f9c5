package app.results;

import java.io.Serializable;

/** kotlin.Result.Failure under the name Failure; the exception is the field cause. */
public class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }
}
