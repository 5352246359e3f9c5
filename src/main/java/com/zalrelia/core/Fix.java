/*
 * Carries a non-null name with an integer corrected value and compares, hashes and prints
 * instances by those two fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * A correction: the [name] it concerns and the [corrected] value.
 */
public final class Fix {
   public final String name;
   public final int corrected;

   public Fix(String name, int corrected) {
      super();
      // Rejecting a null name here lets hashCode call name.hashCode without a null check.
      Intrinsics.checkNotNullParameter(name, "name");
      this.name = name;
      this.corrected = corrected;
   }

   @Override
   public String toString() {
      return "Fix(name=" + this.name + ", corrected=" + this.corrected + ")";
   }

   @Override
   public int hashCode() {
      // Both fields feed the hash, the same two that equals compares (name, then value), so equal
      // fixes give equal hashes.
      int result = this.name.hashCode();
      result = result * 31 + Integer.hashCode(this.corrected);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Fix)) {
         return false;
      } else {
         Fix fix = (Fix)other;
         if (!Intrinsics.areEqual(this.name, fix.name)) {
            return false;
         } else {
            return this.corrected == fix.corrected;
         }
      }
   }
}
