package d;

/** kotlin.NoWhenBranchMatchedException under the name a_2. */
public class a_2 extends kotlin.NoWhenBranchMatchedException {
    public a_2() {
        super();
    }
}
