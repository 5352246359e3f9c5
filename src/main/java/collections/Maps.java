package collections;

/** kotlin.collections.MapsKt.mapCapacity under the name collections.Maps. */
public final class Maps {
    private Maps() {
    }

    public static int mapCapacity(int expectedSize) {
        return e.e0.o0(expectedSize);
    }
}
