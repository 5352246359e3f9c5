package d;

/** kotlin.NoWhenBranchMatchedException under the name NoWhenBranchMatchedException. */
public class NoWhenBranchMatchedException extends kotlin.NoWhenBranchMatchedException {
    public NoWhenBranchMatchedException() {
        super();
    }
}
