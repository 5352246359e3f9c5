/*
 * When invoked, acts on the stored M3FlashPage according to mode: 0 logs the key refusal, 1 calls
 * showInstructions with null, and any other value calls requestFlash. Every call returns Unit.
 */
package com.zalrelia.pages;

public final class UnlockKeyCallback implements p.Function0, actions.ResultAction {
    public final M3FlashPage flow;
    public final int mode;
    public UnlockKeyCallback(M3FlashPage flow, int mode) {
        this.mode = mode; this.flow = flow;
    }
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: flow.activity.logMessage("The DME refused the unlock key: the next M3 flash waits until the key has been cycled"); break;
            case 1: flow.showInstructions(null); break;
            default: flow.requestFlash(); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
