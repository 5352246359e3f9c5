/*
 * Receives the result of one skin update script and keeps running totals on the skin. After every
 * 60 results it may log a slow-skin warning and resets the totals. It then calls pushValues, so
 * the next update is sent only after the previous one has finished.
 */
package com.zalrelia.ui;

import android.os.SystemClock;
import android.webkit.ValueCallback;

// Times each skin update and warns when the skin is too slow on this phone.
public final class UpdateTimingCallback implements ValueCallback {
    public final SkinWebView skin;
    public final long startTime;

    @Override
    public final void onReceiveValue(Object value) {
        String string = (String)value;
        // Clears the busy flag before pushValues runs below.
        skin.updating = false;
        long currentTimeMillis = SystemClock.uptimeMillis() - this.startTime;
        int tickCount = skin.tickCount;
        skin.tickCount = tickCount + 1;
        long newStamp = skin.stamp + currentTimeMillis;
        skin.stamp = newStamp;
        // skin.startTime holds the longest single update seen in the current window of 60, and the
        // warning reports it as the worst time.
        if (currentTimeMillis > skin.startTime) { skin.startTime = currentTimeMillis; }
        int tickCount2 = skin.tickCount;
        if (tickCount2 >= 60) {
            long avgMs = newStamp / tickCount2;
            long now = SystemClock.uptimeMillis();
            // The warning needs an average above 45 ms and more than 30 s since the last one; for
            // example 3000 ms over 60 updates is 50 ms and warns, while 2400 ms is 40 ms and does
            // not.
            if (avgMs > 45L && now - skin.lastPushTime > 30000L) {
                skin.lastPushTime = now;
                skin.onLog.invoke("Cluster skin '" + skin.skinId + "' is slow on this phone: " + avgMs + " ms per update (worst " + skin.startTime + " ms). Live values are skipped to keep up.");
            }
            // The counters reset after every 60 results whether or not a warning was logged, so
            // each average covers only the latest window.
            skin.tickCount = 0;
            skin.stamp = 0L;
            skin.startTime = 0L;
        }
        skin.pushValues();
    }

    public UpdateTimingCallback(SkinWebView skin, long startTime) {
        
        this.skin = skin;
        this.startTime = startTime;
    }
}
