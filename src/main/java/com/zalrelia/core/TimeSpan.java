/*
 * Mutable pair of start and end times carrying an untyped payload.
 */
package com.zalrelia.core;

public final class TimeSpan {
    public long startTime;
    public long endTime;
    public Object payload;
}
