package actions;

/** kotlin.jvm.functions.Function0 under the name actions.ResultAction. */
public interface ResultAction extends kotlin.jvm.functions.Function0 {
}
