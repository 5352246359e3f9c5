package lastXdf;

/** kotlin.ranges.IntRange (first, last, step) under the name lastXdf.IntProgression2 (a lastXdf.IntSteps). */
public class IntProgression2 extends IntSteps {

    public IntProgression2(int first, int last, int step) {
        super(first, last, step);
    }
}
