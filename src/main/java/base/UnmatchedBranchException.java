package base;

/** kotlin.NoWhenBranchMatchedException under the name UnmatchedBranchException. */
public class UnmatchedBranchException extends kotlin.NoWhenBranchMatchedException {
    public UnmatchedBranchException() {
        super();
    }
}
