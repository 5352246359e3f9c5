package com.zalrelia.core;

import java.util.List;

/**
 * Asks the DME whether an address range that came back erased (all FF) really is: it reads the
 * first bytes of the range once more and gives true when any of them isn't FF or the read fails.
 * The reader's readRanges and errorCount are left as they were.
 */
public final class RangeProbe implements p.l_2 {
    public final DmeReader reader;

    public RangeProbe(DmeReader reader) {
        this.reader = reader;
    }

    @Override
    public final Object b(Object range) {
        t.b_2 r = (t.b_2) range;
        if (r.isEmpty()) {
            return Boolean.FALSE;
        }
        int length = Math.min(16, r.b - r.a + 1);
        DmeReader reader = this.reader;
        List saved = e.q_2.c1(reader.readRanges);
        int savedErrors = reader.errorCount;
        byte[] bytes;
        try {
            bytes = DmeReader.readBlockDefaults(reader, r.a, length, 0, 12);
        } catch (InterruptedException e) {
            throw RangeProbe.<RuntimeException>sneakyThrow(e);
        } finally {
            reader.readRanges.clear();
            reader.readRanges.addAll(saved);
            reader.errorCount = savedErrors;
        }
        if (bytes == null) {
            return Boolean.TRUE;
        }
        for (byte value : bytes) {
            if (value != -1) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
