package collect;

/** kotlin.collections.MapsKt.mapCapacity under the name collect.MapSizing. */
public final class MapSizing {
    private MapSizing() {
    }

    public static int capacityFor(int expectedSize) {
        return e.e0.o0(expectedSize);
    }
}
