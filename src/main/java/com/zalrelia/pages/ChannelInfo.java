/*
 * Holds one channel's description as five strings and gives it value semantics: two instances are
 * equal, hash alike and print alike when all five fields match. id, title, group and unit must be
 * non-null, while note may be null.
 */
package com.zalrelia.pages;

import app.tasks.TextHelper;

public final class ChannelInfo {
   public final String id;
   public final String title;
   public final String group;
   public final String unit;
   public final String note;

   /**
    * Each of the four checks throws before any field is set, so an instance never holds a null id,
    * title, group or unit. note is not checked.
    */
   public ChannelInfo(String id, String title, String group, String unit, String note) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unit, "unit");
      this.id = id;
      this.title = title;
      this.group = group;
      this.unit = unit;
      this.note = note;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference is equal at once. Any object that is not a ChannelInfo, including null,
      // is never equal.
      if (this != other) {
         if (other instanceof ChannelInfo) {
            ChannelInfo info = (ChannelInfo)other;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, info.id)) {
               return false;
            }

            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, info.title)) {
               return false;
            }

            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.group, info.group)) {
               return false;
            }

            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.unit, info.unit)) {
               return false;
            }

            // areEqual compares with equals and treats two nulls as equal, which matters here
            // because note is the one field that may be null.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.note, info.note)) {
               return false;
            }

            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Fields are folded in the same order equals compares them, with each step passing the
      // running value and 31 to TextHelper.hashString.
      int result = this.id.hashCode() * 31;
      result = TextHelper.hashString(TextHelper.hashString(
            TextHelper.hashString(result, 31, this.title), 31, this.group), 31, this.unit);
      // A null note adds 0, so two instances whose notes are both null still hash alike.
      return result + (this.note == null ? 0 : this.note.hashCode());
   }

   @Override
   public String toString() {
      StringBuilder builder = TextHelper.appendFiveToBuilder("E(id=", this.id, ", title=", this.title, ", group=");
      TextHelper.appendFourToBuilder(builder, this.group, ", unit=", this.unit, ", note=");
      return TextHelper.appendToBuilderFour(builder, this.note, ")");
   }
}
