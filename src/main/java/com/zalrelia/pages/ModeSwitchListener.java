package com.zalrelia.pages;

/**
 * Runs the action it holds when a cable job or a confirmation ends. kind says what the action is:
 * 1 the cable waiter's ready step, 2 the diagnostics releaser, 3 the MS45 panel's tune-only
 * choice, any other a finished read.
 */
public final class ModeSwitchListener implements p.a_2 {
    public final int kind;
    public final Object action;

    public ModeSwitchListener(int kind, Object action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 1:
                ((kotlin.jvm.functions.Function0) this.action).invoke();
                break;
            case 2:
                ((ViewTask) this.action).a();
                break;
            case 3: {
                // The MS45 panel's "Tune only" choice.
                FlashPanel panel = (FlashPanel) this.action;
                panel.fullFlash = false;
                panel.refreshPanel();
                break;
            }
            default:
                ((ReadCompleteAction) this.action).a();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
