/*
 * Holds a three-value display state; getEntries returns the entry list built once from values().
 */
package com.zalrelia.ui;

import com.zalrelia.core.CloseUtils;

public final class ClusterDisplay {
    public enum State {
        NORMAL,
        OK,
        BAD;

        private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());

        public static k.a_2 getEntries() {
            return $ENTRIES;
        }
    }
}
