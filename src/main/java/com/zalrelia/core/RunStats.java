package com.zalrelia.core;

/**
 * Mutable holder with no validation. errorCount is a double, while the other counts are ints.
 */
public final class RunStats {
  public long startMillis;
  public long endMillis;
  public int sampleCount;
  public double meanValue;
  public int maxValue;
  public double errorCount;
  public int retryCount;
}
