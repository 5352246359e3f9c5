package com.zalrelia.core;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Language-runtime helpers: enum entries, one-element collections, closing after a try block. */
public final class CloseUtils {
    private CloseUtils() {
    }

    /** Whether a block or table name is a calibration checksum ("cal_cks" or "cal_mon_cks…"). */
    public static boolean isChecksumKey(String name) {
        return name.equals("cal_cks") || name.startsWith("cal_mon_cks");
    }

    /** Closes the resource after its block; a failure to close is added to the block's own failure. */
    public static void closeFinally(AutoCloseable resource, Throwable cause) throws Exception {
        if (resource == null) return;
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    /** The enum's constants as an immutable list. */
    public static <E extends Enum<E>> k.a_2<E> enumEntriesOf(E[] values) {
        return new EnumEntryList<>(values.clone());
    }

    public static <T> List<T> listOf(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> singleList(T item) {
        return Collections.singletonList(item);
    }

    public static <T> Set<T> singleSet(T item) {
        return Collections.singleton(item);
    }

    private static final class EnumEntryList<E extends Enum<E>> extends AbstractList<E> implements k.a_2<E> {
        private final E[] values;

        EnumEntryList(E[] values) {
            this.values = values;
        }

        @Override
        public E get(int index) {
            return values[index];
        }

        @Override
        public int size() {
            return values.length;
        }
    }
}
