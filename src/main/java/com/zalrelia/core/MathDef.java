/*
 * Describes a derived channel by number, name, unit and formula, with value equality over all four
 * fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;

public final class MathDef {
   public final int mathId;
   public final String name;
   public final String unit;
   public final String formula;

   /**
    * Arguments come in the order name, mathId, unit, formula, unlike the field order; null strings
    * are rejected.
    */
   public MathDef(String name, int mathId, String unit, String formula) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(unit, "unit");
      Intrinsics.checkNotNullParameter(formula, "formula");
      this.mathId = mathId;
      this.name = name;
      this.unit = unit;
      this.formula = formula;
   }

   public final String key() {
      // Builds the channel key from the MATH_ prefix and mathId through TextHelper.appendInt;
      // LogTiming.findMatchingId never matches ids with this prefix across logs.
      return TextHelper.appendInt("MATH_", this.mathId);
   }

   @Override
   public String toString() {
      // Prints mathId under the label n.
      return "MathDef(n=" + this.mathId + ", name=" + this.name + ", unit=" + this.unit + ", formula=" + this.formula + ")";
   }

   @Override
   public int hashCode() {
      // Combines the four fields in the same order equals checks them, so equal definitions hash
      // alike.
      int result = Integer.hashCode(this.mathId);
      result = result * 31 + this.name.hashCode();
      result = result * 31 + this.unit.hashCode();
      result = result * 31 + this.formula.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MathDef)) {
         return false;
      } else {
         MathDef def = (MathDef)other;
         if (this.mathId != def.mathId) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, def.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.unit, def.unit)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.formula, def.formula);
         }
      }
   }
}
