package p;

/** kotlin.jvm.functions.Function0 with invoke renamed a (also a functions.Action and an actions.ResultAction). */
public interface a_2 extends functions.Action, actions.ResultAction {

    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
