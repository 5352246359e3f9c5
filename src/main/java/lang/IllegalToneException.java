package lang;

/** kotlin.NoWhenBranchMatchedException under the name IllegalToneException. */
public class IllegalToneException extends kotlin.NoWhenBranchMatchedException {
    public IllegalToneException() {
        super();
    }
}
