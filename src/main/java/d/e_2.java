/*
 * Three-value holder with final fields and value equality: instances are equal when all three
 * parts match under Objects.equals, nulls included.
 */
package d;

import java.io.Serializable;
import java.util.Objects;

/** kotlin.Triple under its shortened name (first/second/third renamed a/b/c). */
public class e_2<A, B, C> implements Serializable {
    public final A a;
    public final B b;
    public final C c;

    public e_2(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Tests instanceof, so an AxisTriple equals a plain e_2 holding the same three values.
        if (!(other instanceof e_2)) {
            return false;
        }
        e_2<?, ?, ?> that = (e_2<?, ?, ?>) other;
        return Objects.equals(a, that.a) && Objects.equals(b, that.b) && Objects.equals(c, that.c);
    }

    @Override
    public int hashCode() {
        // Each null part counts as 0; e.g. part hashes 1, 2, 3 give (1 * 31 + 2) * 31 + 3 = 1026.
        int result = a == null ? 0 : a.hashCode();
        result = result * 31 + (b == null ? 0 : b.hashCode());
        return result * 31 + (c == null ? 0 : c.hashCode());
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ", " + c + ")";
    }
}
