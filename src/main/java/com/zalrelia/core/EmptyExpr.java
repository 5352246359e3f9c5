/*
 * Empty CarParser subclass exposed as one shared INSTANCE.
 */
package com.zalrelia.core;

import common.CarParser;

public final class EmptyExpr extends CarParser {
    public static final EmptyExpr INSTANCE = new EmptyExpr();
}
