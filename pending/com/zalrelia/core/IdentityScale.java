package com.zalrelia.core;

import app.tasks.FlashHelpers;

/**
 * Passes values through unchanged; INSTANCE is the shared copy.
 */
public final class IdentityScale extends FlashHelpers {
    public static final IdentityScale INSTANCE = new IdentityScale();

    @Override
    public final double apply(double value) {
        return value;
    }
}
