package app.runtime;

import java.io.Serializable;

/**
 * kotlin.jvm.internal.Ref.ObjectRef under the name app.runtime.Ref (element named value); root of the
 * ObjectRef aliases, which the code passes to one another.
 */
public class Ref implements Serializable {
    public Object value;

    public Ref() {
    }
}
