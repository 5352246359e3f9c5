package com.zalrelia.pages;

import android.widget.TextView;

/**
 * The views of one channel in the graph page's table: the value at the cursor and, in the wide
 * layout, min, max and avg columns; the narrow layout has one summary line instead.
 */
public final class ChannelRow {
    public final String id;
    public final TextView value;
    public final TextView min;
    public final TextView max;
    public final TextView avg;
    public final TextView summary;

    public ChannelRow(String id, TextView value, TextView min, TextView max, TextView avg, TextView summary) {
        this.id = id;
        this.value = value;
        this.min = min;
        this.max = max;
        this.avg = avg;
        this.summary = summary;
    }
}
