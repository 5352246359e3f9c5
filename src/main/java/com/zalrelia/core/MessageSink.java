package com.zalrelia.core;

import app.tasks.FlashHelpers;
import common.CarParser;

/** Wraps another FlashHelpers and negates what it decodes. */
public final class MessageSink extends CarParser {

    public final FlashHelpers inner;

    public MessageSink(final FlashHelpers inner) {
        this.inner = inner;
    }

    /**
     * The sign of the inner result is flipped. For example, an inner decode of 2.5 gives -2.5.
     */
    @Override public double decode(final double value) { return -inner.decode(value); }

}
