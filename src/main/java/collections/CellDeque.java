package collections;

/** kotlin.collections.ArrayDeque under the name collections.CellDeque (an e.n_2 with its size getter). */
public class CellDeque<E> extends e.n_2<E> {
    public CellDeque() {
    }

    public int getSize() {
        return c;
    }
}
