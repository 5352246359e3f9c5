/*
 * Groups two IOException subtypes for DS2 reads, so a caller catching IOException also catches
 * both.
 */
package com.zalrelia.core;

import java.io.IOException;

public final class Ds2Reader {
    public static final class BaudRefused extends IOException {
    		public BaudRefused(String msg) { super(msg); }
    	}

    /**
     * Takes no arguments: the message is fixed and tells the user boot mode is needed.
     */
    public static final class ReadLockedException extends IOException {
    		public ReadLockedException() {
    			super("This DME won't allow reading over the cable (it's read-locked), so the read was stopped. " +
    					"A backup of this DME needs boot mode. Nothing was changed on the DME.");
    		}
    	}
}
