/*
 * A single shared instance of this expression, reachable through INSTANCE.
 */
package com.zalrelia.core;

import common.CarParser;

public final class IdentityExpr extends CarParser {
    public static final IdentityExpr INSTANCE = new IdentityExpr();
}
