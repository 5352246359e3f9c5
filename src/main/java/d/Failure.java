package d;

/** kotlin.Result.Failure under the name d.Failure (an app.results.Failure, whose cause is the exception). */
public class Failure extends app.results.Failure {
    public Failure(Throwable exception) {
        super(exception);
    }
}
