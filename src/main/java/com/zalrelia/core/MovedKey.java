/*
 * Exposes one shared instance of a FlashHelpers subclass with no members of its own.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;

public final class MovedKey extends FlashHelpers {
    public static final MovedKey INSTANCE = new MovedKey();
}
