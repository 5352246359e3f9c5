package com.zalrelia.core;

/**
	 * The log has no speed, so the gear cannot be guessed from it.
	 * Ask for it and try again.
	 */
	public final class Dyno$NeedGear extends Dyno$Fail {
		/**
		 * Subclass of Dyno$Fail, so catching Dyno$Fail also catches this case.
		 */
		public Dyno$NeedGear() { super("No speed in this log to guess the gear from. Pick the gear this pull was in."); }
	}
