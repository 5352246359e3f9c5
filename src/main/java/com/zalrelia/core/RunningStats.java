/*
 * Public, mutable totals for one series; only average derives anything, reading just count and
 * sum.
 */
package com.zalrelia.core;

/** Accumulated figures of a series; {@link #average} is sum / count. */
public
final class
RunningStats
{
   public int count;

   public double sum;

   public double max;

   public double min;

   public double sumsq;

   /** NaN when empty. */
   public final double average()
   {
      // Example: count 4 and sum 10.0 give 2.5.
      return (!((this.count) == 0)) ?
                (this.sum) / (this.count) : Double.NaN ;
   }
}
