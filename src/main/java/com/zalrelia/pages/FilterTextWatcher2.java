/*
 * Refilters the gauge list after every edit of a search field. It passes the current text,
 * together with the stored list view, entries, screen, compact flag, mode and selection, to
 * MainScreen.filterGaugeList. Only afterTextChanged does any work.
 */
package com.zalrelia.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import java.util.ArrayList;

public final class FilterTextWatcher2 implements TextWatcher {
    public final LinearLayout listView;
    public final ArrayList entries;
    public final MainScreen screen;
    public final boolean compact;
    public final GaugeSlot mode;
    public final q.n_2 selection;

    public FilterTextWatcher2(LinearLayout listView, ArrayList entries, MainScreen screen, boolean compact,
            GaugeSlot mode, q.n_2 selection) {
        this.listView = listView;
        this.entries = entries;
        this.screen = screen;
        this.compact = compact;
        this.mode = mode;
        this.selection = selection;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // A null Editable is treated as empty text, so the filter always gets a string, never
        // null.
        String text = editable != null ? editable.toString() : null;
        if (text == null) {
            text = "";
        }
        MainScreen.filterGaugeList(this.listView, this.entries, this.screen, this.compact, this.mode, this.selection,
                text);
    }
}
