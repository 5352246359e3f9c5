/*
 * Immutable holder for a software identifier together with optional engine, calibration, variant,
 * maf, code, cam and manifold settings.
 */
package com.zalrelia.core;

public final class SwapSet {
    public final String software;
    public final Swaps.Engine engine;
    public final String calibration;
    public final String variant;
    public final Swaps.Maf maf;
    public final Integer code;
    public final Swaps.Cam cam;
    public final Swaps.Manifold manifold;

    public SwapSet(String software, Swaps.Engine engine, String calibration, String variant, Swaps.Maf maf, Integer code, Swaps.Cam cam, Swaps.Manifold manifold) {
        // Only software is required; a null there throws at construction, while every other field
        // may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(software, "software");
        this.software = software;
        this.engine = engine;
        this.calibration = calibration;
        this.variant = variant;
        this.maf = maf;
        this.code = code;
        this.cam = cam;
        this.manifold = manifold;
    }
}
