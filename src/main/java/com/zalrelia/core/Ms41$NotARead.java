/*
 * A checked IOException that carries only a message, so any catch of IOException also catches it.
 */
package com.zalrelia.core;

import java.io.IOException;

public final class Ms41$NotARead extends IOException {
		public Ms41$NotARead(String msg) { super(msg); }
	}
