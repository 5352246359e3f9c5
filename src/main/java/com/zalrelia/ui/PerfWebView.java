package com.zalrelia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView for an app page that takes the smooth-mode level as VW.setPerf(level). Script is on,
 * navigation away from the page is blocked and the background is transparent. Values sent before
 * the page reports ready are dropped (ViewPerfCallback), so ready starts false.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class PerfWebView extends WebView {
    /** Set once the page has called the bridge's ready(); only then may VW.* be called. */
    public boolean ready;

    public PerfWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new BlockingWebViewClient());
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
