package selectedCategory;

/** kotlin.jvm.functions.Function0 under the names invoke / perform (override either). */
public interface Action extends kotlin.jvm.functions.Function0 {

    @Override
    default Object invoke() {
        return perform();
    }

    default Object perform() {
        return invoke();
    }
}
