/*
 * Called with an IntRange, it returns a boxed Boolean after testing that range against a snapshot
 * of the reader's slowRanges. The shared list is read only while holding its own lock. The
 * tolerance extends each recorded range past its end, never before its start.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import org.jetbrains.annotations.NotNull;

/**
 * Function reference to the {@code suspect} check local to
 * {@link Ds2Reader}'s read: whether a range touches one of the reader's
 * recorded ranges, allowing 200 past the end of each.
 */
@SuppressWarnings("all")
public final class SuspectRangeFilter
   extends q.e_2
   implements Function1
{
   @NotNull public final DmeReader reader;

   public SuspectRangeFilter
   (@NotNull DmeReader reader)
   {
      super
      (1,
         q.g_2.class,
       "suspect",
       "read$suspect(Lcom/zalrelia/core/Ds2Reader;Lkotlin/ranges/IntRange;)Z");

      this.reader = reader;
   }

   @Override
   public final
   Object
   invoke
   (Object p0)
   {
      IntRange p = (IntRange)p0;

      final DmeReader $this = this.reader;

      final List<IntRange> slow;
      synchronized ($this.slowRanges)
      {
         // A copy taken under the lock, so the loop below never iterates the shared list while
         // other code holding that lock changes it.
         slow = new ArrayList<IntRange>($this.slowRanges);
      }

      boolean result = false;

      if (!slow.isEmpty())
      {
         for (IntRange range : slow)
         {
            // Example: a recorded range of 0x100..0x10F accepts up to 0x1D7, so 0x1D0..0x1E0
            // counts as touching.
            if (p.getFirst() <= range.getLast() + 200 && range.getFirst() <= p.getLast())
            {
               result = true;
               break;
            }
         }
      }

      return result;
   }
}
