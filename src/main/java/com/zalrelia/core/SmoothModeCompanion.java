package com.zalrelia.core;

/**
 * Companion object of SmoothMode. It holds no state; SmoothMode.Companion is its only instance.
 */
public final class SmoothModeCompanion {
    public SmoothModeCompanion() {
    }
}
