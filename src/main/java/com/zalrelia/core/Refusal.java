/*
 * Records a named address span with the reason it was refused, compared and hashed by all four
 * fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * A refused range: the symbol [name], the span [addrA, addrA+len) and the [reason].
 */
public final class Refusal {
   public final String name;
   public final int addrA;
   public final int len;
   public final String reason;

   /**
    * Argument order is start, length, name, reason; the span covers addrA up to but not including
    * addrA + len, e.g. 256 and 16 give 256 to 271.
    */
   public Refusal(int addrA, int len, String name, String reason) {
      super();
      this.name = name;
      this.addrA = addrA;
      this.len = len;
      this.reason = reason;
   }

   @Override
   public String toString() {
      // The printed form is labelled Refused rather than Refusal.
      return "Refused(name=" + this.name + ", addrA=" + this.addrA + ", len=" + this.len + ", reason=" + this.reason + ")";
   }

   @Override
   public int hashCode() {
      // No null checks are made, so name and reason must be non-null for hashCode to work.
      int result = this.name.hashCode();
      result = result * 31 + Integer.hashCode(this.addrA);
      result = result * 31 + Integer.hashCode(this.len);
      result = result * 31 + this.reason.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Refusal)) {
         return false;
      } else {
         Refusal refusal = (Refusal)other;
         if (!Intrinsics.areEqual(this.name, refusal.name)) {
            return false;
         } else if (this.addrA != refusal.addrA) {
            return false;
         } else if (this.len != refusal.len) {
            return false;
         } else {
            return Intrinsics.areEqual(this.reason, refusal.reason);
         }
      }
   }
}
