/*
 * Toggles the sheet's id in the compare selection and rebuilds the history to show it.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.LinearLayout;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Sheet;
import com.zalrelia.ui.GrowButton;

import java.util.LinkedHashSet;

/** Hold on a sheet in the dyno history: picks or unpicks it for a compare. */
public final class SheetLongClickListener implements View.OnLongClickListener {
    public final LinkedHashSet selected;
    public final Sheet sheet;
    public final LinearLayout layout;
    public final DynoHelper helper;
    public final GrowButton compareButton;

    public SheetLongClickListener(LinkedHashSet selected, Sheet sheet, LinearLayout layout, DynoHelper helper,
            GrowButton compareButton) {
        this.selected = selected;
        this.sheet = sheet;
        this.layout = layout;
        this.helper = helper;
        this.compareButton = compareButton;
    }

    @Override
    public final boolean onLongClick(View view) {
        // remove returns false when the id was absent, so a single call both unpicks and, when
        // needed, picks.
        if (!selected.remove(sheet.id)) {
            selected.add(sheet.id);
        }
        DynoHelper.populateHistory(layout, helper, selected, compareButton);
        // Returning true consumes the hold, so no plain tap is delivered as well to toggle the
        // sheet straight back.
        return true;
    }
}
