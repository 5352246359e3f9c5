/*
 * Stores the normalized first and last of a progression built by Kotlin's fromClosedRange; the
 * step is validated there but not kept.
 */
package t;

/** kotlin.ranges.IntProgression (first and last only). */
public class IntProgression {

    public final int first;
    public final int last;

    public IntProgression(int first, int last, int step) {
        kotlin.ranges.IntProgression p = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.first = p.getFirst();
        this.last = p.getLast();
    }
}
