package com.zalrelia.core;

import java.util.Objects;

/** Reverse lookup of an MS45 variant by its hardware reference. */
public final class Ms45VariantFinder {
    /** First variant whose non-empty hardware reference equals [hwRef], or UNKNOWN. */
    public static Ms45Variant findByHwRef(String hwRef) {
        for (Ms45Variant variant : Ms45Variant.getEntries()) {
            // A variant with an empty reference never matches, so an empty query falls through to
            // UNKNOWN.
            if (Objects.equals(variant.getHwRef(), hwRef) && variant.getHwRef().length() > 0) {
                return variant;
            }
        }
        return Ms45Variant.UNKNOWN;
    }
}
