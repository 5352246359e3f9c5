package com.zalrelia.core;

import java.io.IOException;

public final class EwsStatus$Blocked extends IOException {
		/**
		 * Extends IOException, so catching IOException also catches a blocked state.
		 */
		public EwsStatus$Blocked(String msg) { super(msg); }
	}
