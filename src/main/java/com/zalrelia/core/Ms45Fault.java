/*
 * Holds an MS45 fault code with its status as an immutable value whose equality, hash and text all
 * depend on both fields.
 */
package com.zalrelia.core;

/** An MS45 fault code and its status. */
public final class Ms45Fault {
	public final int code;
	public final int status;

	public Ms45Fault(int code, int status) {
		this.code = code;
		this.status = status;
	}

	@Override
	public final boolean equals(Object other) {
		// The same reference returns true at once; otherwise both code and status must match.
		if (this != other) {
			if (!(other instanceof Ms45Fault)) {
				return false;
			}

			Ms45Fault fault = (Ms45Fault) other;
			if (this.code != fault.code) {
				return false;
			}

			if (this.status != fault.status) {
				return false;
			}
		}

		return true;
	}

	@Override
	public final int hashCode() {
		// For example, code 1 with status 2 hashes to 1 * 31 + 2 = 33.
		return Integer.hashCode(this.code) * 31 + Integer.hashCode(this.status);
	}

	@Override
	public final String toString() {
		return "Ms45Fault(code=" + this.code + ", status=" + this.status + ")";
	}
}
