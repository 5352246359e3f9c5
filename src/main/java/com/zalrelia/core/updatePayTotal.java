/*
 * Keeps a DME family together with its list of string entries.
 */
package com.zalrelia.core;

import java.util.List;

public final class updatePayTotal {
    public final DmeFamily family;
    public final List<String> entries;

    /**
     * Only the family and the entries are stored, and the list is kept by reference.
     */
    public updatePayTotal(DmeFamily family, String label, List<String> entries, String path) {
        this.family = family;
        this.entries = entries;
    }
}
