package com.zalrelia.ui;

/**
 * Marker interface with no members for implementers to provide.
 */
public interface SkinCallbacks {
}
