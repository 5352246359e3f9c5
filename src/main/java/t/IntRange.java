package t;

/** kotlin.ranges.IntRange (a t.IntProgression; the constructor takes the step explicitly). */
public class IntRange extends IntProgression {

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
