package com.zalrelia.core;

/** Why there is no result, worded for the user. */
	public class Dyno$Fail extends Exception {
		/**
		 * Holds the same text as getMessage(), as a final public field.
		 */
		public final String reason;

		public Dyno$Fail(String why) {
			super(why);
			this.reason = why;
		}
	}
