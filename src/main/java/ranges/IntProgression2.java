package ranges;

/** kotlin.ranges.IntRange (first, last, step) under the name ranges.IntProgression2 (a ranges.IntProgression). */
public class IntProgression2 extends IntProgression {

    public IntProgression2(int first, int last, int step) {
        super(first, last, step);
    }
}
