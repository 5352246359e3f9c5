/*
 * Empty read-only map singleton. AbstractMap builds size, get and containsKey on entrySet, which
 * is always empty, so every lookup returns null.
 */
package e;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/** kotlin.collections.EmptyMap under its shortened name (INSTANCE renamed a). */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class a0 extends AbstractMap implements Serializable {
    public static final a0 a = new a0();

    protected a0() {
    }

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }
}
