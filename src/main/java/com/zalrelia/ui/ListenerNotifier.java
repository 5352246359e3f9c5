/*
 * When run, delivers its fixed int value to each callback in ViewInvalidation.listeners.
 */
package com.zalrelia.ui;

import functions.Callback;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListenerNotifier implements Runnable {

    public final int value;

    public ListenerNotifier(int i) {
        this.value = i;
    }

    @Override
    public final void run() {
        // Iterate over a copy so listeners may unregister themselves.
        Iterator it = new ArrayList(ViewInvalidation.listeners).iterator();
        while (it.hasNext()) {
            ((Callback) it.next()).call(this.value);
        }
    }
}
