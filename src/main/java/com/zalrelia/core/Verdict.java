/*
 * Holds one immutable result: a DmeFamily, whether it is confirmed, an evidence text and three
 * optional detection details. The constructor takes a bit mask instead of a mixed flag, and the
 * mask alone decides mixed and which optional arguments are kept. Equality, hash and text form
 * cover all seven fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

public final class Verdict {
  public final DmeFamily family;
  public final boolean confirmed;
  public final String evidence;
  public final boolean mixed;
  public final LiveDetection mss54;
  public final Ms41Identity ms41;
  public final String softwareId;

  public Verdict(DmeFamily family, boolean confirmed, String evidence, LiveDetection mss54, Ms41Identity ms41, String softwareId, int mask) {
    this.family = family;
    this.confirmed = confirmed;
    this.evidence = evidence;
    // mixed is true whenever bit 8 is clear. Mask 0 gives mixed = true and keeps all three
    // optional arguments; mask 8 gives mixed = false.
    this.mixed = (mask & 8) == 0;
    // Bits 16, 32 and 64 force mss54, ms41 and softwareId to null whatever argument was passed.
    // Example: mask 72 (8 + 64) clears mixed and drops softwareId.
    this.mss54 = (mask & 16) != 0 ? null : mss54;
    this.ms41 = (mask & 32) != 0 ? null : ms41;
    this.softwareId = (mask & 64) != 0 ? null : softwareId;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Verdict)) {
      return false;
    } else {
      Verdict that = (Verdict)other;
      if (this.family != that.family) {
         return false;
      } else if (this.confirmed != that.confirmed) {
         return false;
      } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.evidence, that.evidence)) {
         return false;
      } else if (this.mixed != that.mixed) {
         return false;
      } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mss54, that.mss54)) {
         return false;
      } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ms41, that.ms41)) {
         return false;
      } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.softwareId, that.softwareId)) {
         return false;
      } else {
          return true;
      }
    }
  }

  public int hashCode() {
    // family is dereferenced directly, so it must be non-null; null optional details contribute 0,
    // and fields follow the same order equals checks them in.
    int result = 31 * this.family.hashCode();
    result = TextHelper.hashBoolean(this.confirmed, result, 31);
    result = TextHelper.hashString(result, 31, this.evidence);
    result = TextHelper.hashBoolean(this.mixed, result, 31);
    LiveDetection mss54 = this.mss54;
    result = (result + (mss54 == null ? 0 : mss54.hashCode())) * 31;
    Ms41Identity ms41 = this.ms41;
    result = (result + (ms41 == null ? 0 : ms41.hashCode())) * 31;
    String softwareId = this.softwareId;
    result += softwareId == null ? 0 : softwareId.hashCode();
    return result;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Verdict(family=").append(this.family);
    sb.append(", confirmed=").append(this.confirmed);
    sb.append(", evidence=").append(this.evidence);
    sb.append(", mixed=").append(this.mixed);
    sb.append(", mss54=").append(this.mss54);
    sb.append(", ms41=").append(this.ms41);
    sb.append(", softwareId=").append(this.softwareId);
    sb.append(")");
    return sb.toString();
  }
}
