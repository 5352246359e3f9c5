/*
 * Registers the given back handler on the dispatcher at priority 0, the platform's default
 * priority.
 */
package com.zalrelia.pages;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbacks {
    public static void register(OnBackInvokedDispatcher dispatcher, BackHandler callback) {
        dispatcher.registerOnBackInvokedCallback(0, callback);
    }
}
