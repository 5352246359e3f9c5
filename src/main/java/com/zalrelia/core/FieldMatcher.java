/*
 * Acts as a Callback predicate that compares one string field of an entry with a fixed value and
 * returns the result as a Boolean.
 */
package com.zalrelia.core;

import callbacks.Callback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tests whether an entry's identifier equals [value]; [kind] selects the entry type.
 */
public final class FieldMatcher implements Callback {
   public final int kind;
   public final String value;

   public FieldMatcher(String value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final Object apply(Object o) {
      boolean matches;
      // Kind 0 reads ChannelEntry.identifier and every other kind reads SkinSettings.id, so an
      // entry of the other type throws ClassCastException and null throws before the comparison.
      switch (this.kind) {
         case 0: {
            ChannelEntry table = (ChannelEntry)o;
            Intrinsics.checkNotNullParameter(table, "it");
            matches = Intrinsics.areEqual(table.identifier, this.value);
            break;
         }
         default: {
            SkinSettings channel = (SkinSettings)o;
            Intrinsics.checkNotNullParameter(channel, "it");
            matches = Intrinsics.areEqual(channel.id, this.value);
            break;
         }
      }
      return matches;
   }
}
