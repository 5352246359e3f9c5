/*
 * Offers one shared NullEntry instance, a SectionBase subclass with no members.
 */
package com.zalrelia.core;

public final class NullEntry extends SectionBase {
    public static final NullEntry INSTANCE = new NullEntry();
}
