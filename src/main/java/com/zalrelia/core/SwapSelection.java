/*
 * Holds the parts chosen for an engine swap as a value: engine, MAF, injector size, cam, and an
 * optional base engine and manifold. equals and hashCode cover the same six fields, and
 * getOverrideEngine returns base.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

/** The parts chosen for a swap. */
public final class SwapSelection {

    public final Swaps.Engine engine;
    public final Swaps.Maf maf;
    /**
     * Compared and hashed by value, unlike the part fields.
     */
    public final int injCc;
    public final Swaps.Cam cam;
    /** The base engine; may be null. */
    public final Swaps.Engine base;
    /** The intake manifold; may be null. */
    public final Swaps.Manifold manifold;

    public SwapSelection(final Swaps.Engine engine, final Swaps.Maf maf,
                         final int injCc, final Swaps.Cam cam,
                         final Swaps.Engine base, final Swaps.Manifold manifold) {
        this.engine = engine;
        this.maf = maf;
        this.injCc = injCc;
        this.cam = cam;
        this.base = base;
        this.manifold = manifold;
    }

    /** Same as {@link #base}: the engine whose tune is used instead of this engine's own. */
    public Swaps.Engine getOverrideEngine() { return base; }

    /**
     * Parts are compared with == rather than equals, so two selections match only when they hold
     * the very same part objects; the nullable base and manifold match when both are null.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SwapSelection)) {
            return false;
        }
        final SwapSelection other = (SwapSelection) o;
        if (engine != other.engine) {
            return false;
        }
        if (maf != other.maf) {
            return false;
        }
        if (injCc != other.injCc) {
            return false;
        }
        if (cam != other.cam) {
            return false;
        }
        if (base != other.base) {
            return false;
        }
        return manifold == other.manifold;
    }

    /**
     * engine, maf and cam are dereferenced, so hashCode needs them non-null; base and manifold add
     * 0 when null.
     */
    @Override
    public final int hashCode() {
        int result = engine.hashCode() * 31;
        result = (maf.hashCode() + result) * 31;
        result = TextHelper.hashStep(injCc, result, 31);
        result = (cam.hashCode() + result) * 31;
        result = (result + (base == null ? 0 : base.hashCode())) * 31;
        return result + (manifold != null ? manifold.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Parts(engine=" + engine + ", maf=" + maf + ", injCc=" + injCc + ", cam=" + cam
                + ", base=" + base + ", manifold=" + manifold + ")";
    }

}
