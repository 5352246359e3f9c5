/*
 * An unchecked IllegalArgumentException with only a message, so callers need not declare it.
 */
package com.zalrelia.core;

public final class MathError extends IllegalArgumentException {
	public MathError(String msg) { super(msg); }
}
