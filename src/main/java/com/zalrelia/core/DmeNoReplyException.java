package com.zalrelia.core;

import java.io.IOException;

/**
 * The DME did not answer.
 */
public final class DmeNoReplyException extends IOException {
	/**
	 * Extends IOException, so handlers catching IOException also catch a silent DME.
	 */
	public DmeNoReplyException(String msg) { super(msg); }
}
