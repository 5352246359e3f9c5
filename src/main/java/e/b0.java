/*
 * Empty set singleton shared through field a. The iterator never yields and size is fixed at zero,
 * so AbstractSet's contains, isEmpty and equals all answer as for an empty set.
 */
package e;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/** kotlin.collections.EmptySet under its shortened name (INSTANCE renamed a). */
@SuppressWarnings({"rawtypes", "serial"})
public class b0 extends AbstractSet implements Serializable {
    public static final b0 a = new b0();

    protected b0() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
