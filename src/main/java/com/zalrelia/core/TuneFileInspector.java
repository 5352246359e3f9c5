package com.zalrelia.core;

import values.ValuePair;

/**
 * {@link ContentLookup} under the name the file-opening code uses: tells what kind of tune a
 * file holds. All lookups are ContentLookup's; this class adds {@link #findSwid}.
 */
public abstract class TuneFileInspector extends ContentLookup {

    /** Read by callers only so that the class is initialised before its patterns are used; holds nothing. */
    public static final q.n_2 companion = new q.n_2();

    /**
     * The MSS54 family and offset of the software id record (see
     * {@link #findSoftwareIdRecord}) as (family, offset), or null when the file has none.
     */
    public static ValuePair findSwid(byte[] bytes) {
        d.b_2 record = findSoftwareIdRecord(bytes);
        if (record == null) {
            return null;
        }
        return new ValuePair(record.a, record.b);
    }
}
