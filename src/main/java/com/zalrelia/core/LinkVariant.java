package com.zalrelia.core;

import app.tasks.FlashHelpers;

/**
 * Four shared instances, created once when the class loads.
 */
public final class LinkVariant extends FlashHelpers {
    public static final LinkVariant A = new LinkVariant();
    public static final LinkVariant B = new LinkVariant();
    public static final LinkVariant C = new LinkVariant();
    public static final LinkVariant D = new LinkVariant();
    /** The name the payment callers use for {@link #A} (claim reply "gone"). */
    public static final LinkVariant VARIANT_A = A;
    /** The name the payment callers use for {@link #C} (claim reply "pro"). */
    public static final LinkVariant VARIANT_C = C;
}
