package base;

/** kotlin.Result.Failure under the name FailureResult (an app.results.Failure, whose cause is the exception). */
public class FailureResult extends app.results.Failure {
    public FailureResult(Throwable exception) {
        super(exception);
    }
}
