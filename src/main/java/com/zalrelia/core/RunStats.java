/*
 * Holds mutable counters and sums for a run's frames and draws, with no methods.
 */
package com.zalrelia.core;

public final class RunStats {
  public long startMillis;
  public long endMillis;
  public int frameCount;
  public double intervalSum;
  public int slowFrames;
  public double drawSum;
  public int drawCount;
}
