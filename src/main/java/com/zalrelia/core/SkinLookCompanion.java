package com.zalrelia.core;

/**
 * Companion object of SkinLayout.Look. It holds no state; Look.Companion is its only instance.
 */
public final class SkinLookCompanion {
    public SkinLookCompanion() {
    }
}
