/*
 * Immutable holder wrapping a single FlashHelpers link.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;

public final class LinkHolder {
    public final FlashHelpers link;

    public LinkHolder(FlashHelpers link) {
        this.link = link;
    }
}
