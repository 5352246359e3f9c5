package com.zalrelia.core;

/**
 * Build constants (in an Android build the build script generates these values).
 */
public final class BuildConfig {
    /**
     * Hex of the licence server's P-256 public point (uncompressed, 65 bytes), against which
     * LicenseClient checks key and entitlement signatures. Empty here: the key is not part of the
     * sources, so no key or entitlement verifies until the real value is supplied by the build.
     */
    public static final String LICENSE_PUB_HEX = "";

    private BuildConfig() {
    }
}
