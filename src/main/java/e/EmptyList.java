package e;

/** kotlin.collections.EmptyList under the name e.EmptyList (same empty list as e.z). */
@SuppressWarnings("serial")
public class EmptyList extends z {
    public static final EmptyList INSTANCE = new EmptyList();

    protected EmptyList() {
    }
}
