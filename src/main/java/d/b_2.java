/*
 * Two-value holder with final fields and value equality: instances are equal when both parts match
 * under Objects.equals, nulls included.
 */
package d;

import java.io.Serializable;
import java.util.Objects;

/** kotlin.Pair under its shortened name (first/second renamed a/b). */
public class b_2<A, B> implements Serializable {
    public final A a;
    public final B b;

    public b_2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Tests instanceof, not the exact class, so a d.Pair and a plain b_2 holding the same
        // values compare equal.
        if (!(other instanceof b_2)) {
            return false;
        }
        b_2<?, ?> that = (b_2<?, ?>) other;
        return Objects.equals(a, that.a) && Objects.equals(b, that.b);
    }

    @Override
    public int hashCode() {
        // A null part counts as 0; e.g. part hashes 1 and 2 give 1 * 31 + 2 = 33.
        return (a == null ? 0 : a.hashCode()) * 31 + (b == null ? 0 : b.hashCode());
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
