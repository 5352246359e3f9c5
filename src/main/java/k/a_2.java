package k;

import kotlin.enums.EnumEntries;

/** kotlin.enums.EnumEntries under its shortened name. */
public interface a_2<E extends Enum<E>> extends EnumEntries<E> {
}
