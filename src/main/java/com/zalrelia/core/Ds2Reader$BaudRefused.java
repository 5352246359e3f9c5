package com.zalrelia.core;

import java.io.IOException;

/**
 * An IOException subclass, so it must be caught before IOException to be handled separately.
 */
public final class Ds2Reader$BaudRefused extends IOException {
		public Ds2Reader$BaudRefused(String msg) { super(msg); }
	}
