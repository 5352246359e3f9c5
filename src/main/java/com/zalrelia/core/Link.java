/*
 * Abstracts a link for block reads and writes addressed by unit id, with framing, baud and mode
 * settings; isOpen defaults to true.
 */
package com.zalrelia.core;

import java.io.IOException;

public interface Link {
    byte[] writeBlock(long ecuId, byte[] bytes) throws IOException;

    void setFraming(LinkFraming framing);

    void setBaud(int baud) throws IOException;

    byte[] readBlock(long ecuId) throws IOException;

    void setMode(int modeId, boolean enabled) throws IOException;

    default boolean isOpen() {
        return true;
    }
}
