/*
 * Runs one of two cleanup steps for a MainScreen, chosen by kind: kind 0 cancels the pending task,
 * detaches the screen and navigates away; any other kind dismisses the overlay and cancels the
 * task.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;

import functions.ResultAction;
import app.tasks.UiTask;

public final class DelayedAction implements ResultAction {
    public final int kind;
    public final MainScreen obj;
    public final UiTask set;

    public DelayedAction(MainScreen mainScreen, UiTask set, int i) {
        this.kind = i;
        this.obj = mainScreen;
        this.set = set;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 0: {
                MainScreen screen = obj;
                // Cancelled first so the task cannot fire against a screen that is being detached.
                screen.handler.removeCallbacks(set);
                if (screen.isAttached()) {
                    screen.detach();
                }
                MainActivity.navigate(screen.activity, null, null, new ScreenAction(screen, 1), 15);
                break;
            }
            default: {
                MainScreen screen = obj;
                screen.dismissOverlay();
                screen.handler.removeCallbacks(set);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
