package com.zalrelia.pages;

import android.view.View;
import android.widget.LinearLayout;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Sheet;
import com.zalrelia.ui.GrowButton;

import java.util.LinkedHashSet;

/**
 * Tap on a sheet in the dyno history (kind 1). While sheets are being picked for a compare, the tap
 * picks or unpicks this one; otherwise it opens the sheet, with Delete, which refreshes the history.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final LinkedHashSet selected;
    public final Sheet sheet;
    public final DynoHelper helper;
    public final LinearLayout layout;
    public final GrowButton compareButton;
    public final int kind;

    public SheetClickListener(LinkedHashSet selected, Sheet sheet, DynoHelper helper, LinearLayout layout,
            GrowButton compareButton, int kind) {
        this.selected = selected;
        this.sheet = sheet;
        this.helper = helper;
        this.layout = layout;
        this.compareButton = compareButton;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (!selected.isEmpty()) {
            if (!selected.remove(sheet.id)) {
                selected.add(sheet.id);
            }
            DynoHelper.populateHistory(layout, helper, selected, compareButton);
            return;
        }
        // 12 leaves out the weather button and reading: a saved sheet keeps the weather it was
        // made with.
        DynoHelper.showVirtualDyno(helper, sheet, true, null, null,
                new DialogActionTask(layout, helper, selected, compareButton, 5), 12);
    }
}
