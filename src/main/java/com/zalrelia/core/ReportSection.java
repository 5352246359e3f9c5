/*
 * Pairs a section title with its list of rows, with value equality over both.
 */
package com.zalrelia.core;

import java.util.ArrayList;

public final class ReportSection {
    public final ArrayList rows;
    public final String title;

    public ReportSection(String title, ArrayList rows) {
        this.title = title;
        this.rows = rows;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ReportSection) {
            ReportSection that = (ReportSection) other;
            // title and rows are dereferenced directly, so both must be non-null; rows compare by
            // list equality, order included.
            if (this.title.equals(that.title) && this.rows.equals(that.rows)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The hash is the title hash times 31 plus the rows hash, consistent with equals.
        return this.rows.hashCode() + (this.title.hashCode() * 31);
    }

    public final String toString() {
        return "Section(title=" + this.title + ", rows=" + this.rows + ")";
    }
}
