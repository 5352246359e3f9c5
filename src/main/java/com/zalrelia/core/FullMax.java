package com.zalrelia.core;

import app.tasks.FlashHelpers;

/**
 * Registration answer "full": the key is already active on as many phones as it allows, so it is
 * not stored on this one. Sibling of {@link OkStatus}, {@link Offline} and {@link MovedKey}.
 */
public final class FullMax extends FlashHelpers {
    /** The key's phone limit as the server reported it. */
    public final int max;

    public FullMax(int max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof FullMax && ((FullMax) obj).max == max);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(max);
    }

    @Override
    public String toString() {
        return "Full(max=" + max + ")";
    }
}
