/*
 * Range form of b_2: equality, hash and text use only the bounds, so the step is ignored there,
 * and empty ranges stay equal with hash -1.
 */
package t;

/** kotlin.ranges.IntRange (an IntProgression t.b_2; the constructor takes the step explicitly). */
public class d_2 extends b_2 {

    public d_2(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof d_2)) {
            return false;
        }
        d_2 o = (d_2) other;
        return isEmpty() && o.isEmpty() || a == o.a && b == o.b;
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : 31 * a + b;
    }

    @Override
    public String toString() {
        // Prints first..last with no step, e.g. "1..5".
        return a + ".." + b;
    }
}
