package errors;

/** kotlin.NoWhenBranchMatchedException under the name UnmatchedCaseException. */
public class UnmatchedCaseException extends kotlin.NoWhenBranchMatchedException {
    public UnmatchedCaseException() {
        super();
    }
}
