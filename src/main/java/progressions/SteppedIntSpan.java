package progressions;

/** kotlin.ranges.IntProgression(first, last, step) under the name progressions.SteppedIntSpan. */
public class SteppedIntSpan extends IntProgression {

    public SteppedIntSpan(int first, int last, int step) {
        super(first, last, step);
    }
}
