/*
 * A checked IOException that carries only a message, so any catch of IOException also catches it.
 */
package com.zalrelia.core;

import java.io.IOException;

public final class Ds2Logger$DmeChanged extends IOException {
		public Ds2Logger$DmeChanged(String msg) { super(msg); }
	}
