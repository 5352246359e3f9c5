package collect;

/** kotlin.collections.EmptyList under the name collect.NoItems (same empty list as e.z). */
@SuppressWarnings("serial")
public class NoItems extends e.z {
    public static final NoItems INSTANCE = new NoItems();

    protected NoItems() {
    }
}
