/*
 * Plain holder for one flash choice: a key, a display title, a t.d_2 level, a list of supported
 * ids and an enabled flag, all set once in the constructor.
 */
package com.zalrelia.core;

import java.util.List;

public final class FlashOption {
    public final String key;
    public final String title;
    public final t.d_2 level;
    public final List supportedIds;
    public final boolean enabled;

    public FlashOption(String key, String title, t.d_2 level, List supportedIds, boolean enabled) {
        this.key = key;
        this.title = title;
        this.level = level;
        this.supportedIds = supportedIds;
        this.enabled = enabled;
    }
}
