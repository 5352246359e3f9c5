package ranges;

/** kotlin.ranges.IntRange under the name ranges.IndexRange (a ranges.StepRange). */
public class IndexRange extends StepRange {

    public IndexRange(int first, int last, int step) {
        super(first, last, step);
    }
}
