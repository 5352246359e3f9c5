/*
 * Integer progression value: the constructor normalizes the bounds through fromClosedRange,
 * iteration goes through c_2, and equality, hashing and text follow Kotlin's progression rules,
 * with every empty progression equal to every other.
 */
package t;

import java.util.Iterator;

/** kotlin.ranges.IntProgression with first / last / step renamed a / b / c. */
public class b_2 implements Iterable<Integer> {

    public final int a;
    public final int b;
    public final int c;

    public b_2(int first, int last, int step) {
        kotlin.ranges.IntProgression p = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.a = p.getFirst();
        this.b = p.getLast();
        this.c = p.getStep();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new c_2(a, b, c);
    }

    public boolean isEmpty() {
        // Empty when the start lies past the end in the step's direction, e.g. a=5, b=3, c=1.
        return c > 0 ? a > b : a < b;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof b_2)) {
            return false;
        }
        b_2 o = (b_2) other;
        return isEmpty() && o.isEmpty() || a == o.a && b == o.b && c == o.c;
    }

    @Override
    public int hashCode() {
        // Empty progressions share hash -1, as equals treats them as equal.
        return isEmpty() ? -1 : 31 * (31 * a + b) + c;
    }

    @Override
    public String toString() {
        // Negative steps print as downTo with the step's magnitude, e.g. "5 downTo 1 step 2".
        return c > 0 ? a + ".." + b + " step " + c : a + " downTo " + b + " step " + -c;
    }
}
