/*
 * Stores a chosen engine (kind 0) or region (any other kind) on the SwapsDialog, then clears the
 * container and refills it through SwapsDialog.fillSwapSection with the shared state, so the swap
 * section is rebuilt from the new selection.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

public final class LayoutRefresher implements p.a_2 {
    public final int kind;
    public final SwapsDialog panel;
    public final String text;
    public final LinearLayout container;
    public final q.n_2 state;

    public LayoutRefresher(SwapsDialog swapsDialog, String str, LinearLayout linearLayout, q.n_2 ref, int i) {
        this.kind = i;
        this.panel = swapsDialog;
        this.text = str;
        this.container = linearLayout;
        this.state = ref;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                this.panel.selectedEngine = this.text;
                // The container is emptied before refilling so the new rows don't land after the
                // old ones.
                this.container.removeAllViews();
                SwapsDialog.fillSwapSection(this.panel, this.container, this.state);
                break;
            default:
                this.panel.selectedRegion = this.text;
                this.container.removeAllViews();
                SwapsDialog.fillSwapSection(this.panel, this.container, this.state);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
