/*
 * Callback that writes a fixed boolean into the a field of the shared holder, then redraws the
 * toggle view through MapEditor.refreshToggle, and returns kotlin Unit as the result of a().
 */
package com.zalrelia.pages;

import com.zalrelia.ui.TextFitLinearLayout;

/**
 * Sets the flag (mode 0 to true, any other mode to false) and refreshes the toggle.
 */
public final class FlagToggleAction implements p.a_2 {

    public final int mode;
    public final q.j_2 flagHolder;
    public final TextFitLinearLayout view;
    public final MapEditor screen;

    public FlagToggleAction(q.j_2 flagHolder, TextFitLinearLayout view,
            MapEditor screen, int mode) {
        this.mode = mode;
        this.flagHolder = flagHolder;
        this.view = view;
        this.screen = screen;
    }

    @Override
    public final Object a() {
        int m = this.mode;
        q.j_2 flag = this.flagHolder;
        switch (m) {
            case 0: {
                // The flag is written before refreshToggle is called, so the redraw sees the new
                // value.
                flag.a = true;
                MapEditor.refreshToggle(view, screen, flag);
                break;
            }
            default: {
                flag.a = false;
                MapEditor.refreshToggle(view, screen, flag);
                break;
            }
        }
        // a() must return an Object, and Unit carries no data.
        return kotlin.Unit.INSTANCE;
    }
}
