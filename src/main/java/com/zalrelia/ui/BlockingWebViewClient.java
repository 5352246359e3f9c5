package com.zalrelia.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Blocks every navigation away from the loaded page.
public final class BlockingWebViewClient extends WebViewClient {
    /**
     * Returning true tells WebView the app handled the URL, so the page stays put and nothing else
     * is opened.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String string) {
        return true;
    }

    public BlockingWebViewClient() {
        
    }
}
