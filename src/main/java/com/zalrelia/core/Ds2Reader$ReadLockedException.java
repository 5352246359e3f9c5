package com.zalrelia.core;

import java.io.IOException;

public final class Ds2Reader$ReadLockedException extends IOException {
		public Ds2Reader$ReadLockedException() {
			// The message is fixed and meant for the user. It states that the DME was not changed.
			super("This DME won't allow reading over the cable (it's read-locked), so the read was stopped. " +
					"A backup of this DME needs boot mode. Nothing was changed on the DME.");
		}
	}
