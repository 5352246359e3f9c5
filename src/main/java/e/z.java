/*
 * Empty list singleton shared through field a. Size is zero and every get throws
 * IndexOutOfBoundsException naming the index, so AbstractList's iterator and equality treat it as
 * empty.
 */
package e;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/** kotlin.collections.EmptyList under its shortened name (INSTANCE renamed a). */
@SuppressWarnings({"rawtypes", "serial"})
public class z extends AbstractList implements RandomAccess, Serializable {
    public static final z a = new z();

    protected z() {
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }
}
