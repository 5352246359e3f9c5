package selectedCategory;

/** kotlin.jvm.functions.Function3 under the name selectedCategory.ProgressListener. */
public interface ProgressListener extends kotlin.jvm.functions.Function3 {
}
