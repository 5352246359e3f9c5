/*
 * A singleton CarParser whose apply returns its input unchanged.
 */
package com.zalrelia.core;

import common.CarParser;

public final class IdentityScale extends CarParser {
    public static final IdentityScale INSTANCE = new IdentityScale();

    @Override
    public final double apply(double value) {
        return value;
    }
}
