package com.zalrelia.core;

import java.io.IOException;

/** A frame that is not part of an MS41 tune flash, so it was not sent. */
	public final class Ms41Flasher$NotAllowed extends IOException {
		public Ms41Flasher$NotAllowed(String frame) {
			// The frame text is appended to the message as given.
			super("Not part of an MS41 tune flash, not sent: " + frame);
		}
	}
