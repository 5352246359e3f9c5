package com.zalrelia.core;

/** A request the DME refused, with the DME's reply [code]. */
public final class KwpRefused extends FlashException {
	public KwpRefused(int code, String context) {
		// Mask 4 drops the detail, and only reply code 33 marks the failure retryable.
		super("The DME refused to " + context + ": " + KwpCodec.describeError(code), code == 33, null, 4);
		this.code = code;
	}
	public final int code;
}
