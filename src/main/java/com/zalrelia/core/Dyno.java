package com.zalrelia.core;

public final class Dyno {
	/**
	 * The log has no speed, so the gear cannot be guessed from it.
	 * Ask for it and try again.
	 */
	public static final class NeedGear extends Dyno$Fail {
		/**
		 * Subclass of Dyno$Fail, so catching Dyno$Fail also catches this case.
		 */
		public NeedGear() { super("No speed in this log to guess the gear from. Pick the gear this pull was in."); }
	}
}
