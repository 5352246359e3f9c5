package com.zalrelia.ui;

// Deferred work for a skin view: push values, forward a tap, or mark the skin
// ready and send it the perf level, pending config and last values.
public final class SkinUpdateTask implements Runnable {
    /**
     * A skin passed here must have an onTap set when mode is 1, because the tap path calls it
     * without a null check.
     */
    public final SkinWebView skin;
    public final int mode;

    @Override
    public final void run() {
        // Modes 0 and 1 return early. Every other mode falls through to the ready sequence below.
        switch (mode) 
        {
            case 0:
            {
                skin.pushValues();
                return;
            }
            case 1:
            {
                skin.getOnTap().invoke();
                return;
            }
        }
        skin.ready = true;
        // The perf level is sent before the config and the last values.
        skin.evaluateJavascript(new StringBuilder("VW.setPerf(").append(ViewInvalidation.frameState.level).append(")").toString(), null);
        String string = skin.pendingConfig;
        if (string != null)
            skin.evaluateJavascript(new StringBuilder("VW.setConfig(").append(string).append(")").toString(), null);
        // This is cleared even when it was null, so a pending config is sent at most once.
        skin.pendingConfig = null;
        String string2 = skin.getLastValues();
        if (string2 != null)
            skin.evaluateJavascript(new StringBuilder("VW.update(").append(string2).append(")").toString(), null);
    }

    public SkinUpdateTask(SkinWebView skin, int n) {
        
        this.mode = n;
        this.skin = skin;
    }
}
