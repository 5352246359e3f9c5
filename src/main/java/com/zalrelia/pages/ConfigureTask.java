/*
 * Writes the stored text into the holder's b field and then redraws part of the main screen: kind
 * 0 refreshes a unit row, any other kind refreshes the unit panel. a() returns kotlin.Unit.
 */
package com.zalrelia.pages;

import com.zalrelia.ui.TextFitLinearLayout;

public final class ConfigureTask implements p.a_2 {
    public final int kind;
    public final MainScreen page;
    public final q.n_2 holder;
    public final String text;
    public final TextFitLinearLayout panel;

    public ConfigureTask(q.n_2 holder, String text, TextFitLinearLayout panel, MainScreen page, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.text = text;
        this.panel = panel;
        this.page = page;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                // The text is assigned before the refresh call, which receives the holder and so
                // sees the new value.
                this.holder.b = this.text;
                MainScreen.refreshUnitRow(this.panel, this.page, this.holder);
                break;
            default:
                this.holder.b = this.text;
                MainScreen.refreshUnitPanel(this.panel, this.page, this.holder);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
