package com.zalrelia.core;

import java.io.IOException;

/**
 * A flash step that failed. [retryable] marks a failure worth another try.
 */
public class FlashException extends IOException {
	public FlashException(String msg, String detail, boolean retryable) {
		super(msg);
		this.retryable = retryable;
		this.detail = detail;
	}

	/** Bit 2 of defaultsMask leaves retryable false, bit 4 leaves detail null. */
	public FlashException(String msg, boolean retryable, String detail, int defaultsMask) {
		// Example: mask 6 gives retryable false and a null detail, while mask 0 keeps both
		// arguments as given.
		this(msg, (defaultsMask & 4) != 0 ? null : detail, (defaultsMask & 2) != 0 ? false : retryable);
	}

	public final boolean retryable;
	public final String detail;
}
