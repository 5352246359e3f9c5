/*
 * Methods the page script in a SkinWebView can call through JavascriptInterface, which WebView
 * invokes on its own background thread. add, error and edit post a BridgeCallTask carrying their
 * string and code 0, 1 or 2 to the host's handler. ready and tap post a SkinUpdateTask with code 2
 * or 1.
 */
package com.zalrelia.ui;

import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.zalrelia.core.FrameStats;

public final class WebBridge {
    public final SkinWebView host;

    public WebBridge(SkinWebView skinWebView) {
        this.host = skinWebView;
    }

    @JavascriptInterface
    public final void add(String where) {
        SkinWebView skinWebView = this.host;
        skinWebView.handler.post(new BridgeCallTask(skinWebView, where, 0));
    }

    @JavascriptInterface
    public final void edit(String id) {
        SkinWebView skinWebView = this.host;
        skinWebView.handler.post(new BridgeCallTask(skinWebView, id, 2));
    }

    @JavascriptInterface
    public final void error(String msg) {
        SkinWebView skinWebView = this.host;
        skinWebView.handler.post(new BridgeCallTask(skinWebView, msg, 1));
    }

    @JavascriptInterface
    public final void perf(int frames, double avgMs, double maxMs, double minMs) {
        // perf does not go through the handler: it builds FrameStats from the script's count and
        // average, maximum and minimum times plus 16.7, and records them with the current uptime
        // on the calling thread.
        FrameStats frameStats = new FrameStats(frames, avgMs, maxMs, minMs, 16.7d);
        ViewInvalidation.frameState.onFrame(SystemClock.uptimeMillis(), frameStats);
    }

    @JavascriptInterface
    public final void ready() {
        SkinWebView skinWebView = this.host;
        skinWebView.handler.post(new SkinUpdateTask(skinWebView, 2));
    }

    @JavascriptInterface
    public final void tap() {
        SkinWebView skinWebView = this.host;
        skinWebView.handler.post(new SkinUpdateTask(skinWebView, 1));
    }
}
