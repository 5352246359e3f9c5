package com.zalrelia.core;

import java.util.List;
import java.util.Set;

/**
 * What a module's table reads are worked out against: a copy of the tune, the names of the tables
 * the tune has changed from stock, the key of the stock tables the file was made from, the slider's
 * top value and the keys of the other stock tables the tune matches as well.
 */
public final class TableContext {
    public final DataSource snapshot;
    public final Set tableNames;
    public final String fileKey;
    public final Double max;
    public final List extras;

    public TableContext(DataSource snapshot, Set tableNames, String fileKey, Double max, List extras) {
        this.snapshot = snapshot;
        this.tableNames = tableNames;
        this.fileKey = fileKey;
        this.max = max;
        this.extras = extras;
    }
}
