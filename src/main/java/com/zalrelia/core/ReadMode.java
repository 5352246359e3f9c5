/*
 * Three shared, stateless instances that callers tell apart only by identity.
 */
package com.zalrelia.core;

import tasks.CarParser;

public final class ReadMode extends CarParser {
    public static final ReadMode ALPHA = new ReadMode();
    public static final ReadMode BETA = new ReadMode();
    public static final ReadMode GAMMA = new ReadMode();
}
