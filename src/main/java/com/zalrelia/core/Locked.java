/*
 * Wraps a single Phones value as a SectionBase. Equality, hash and text form all come from that
 * one field, so two Locked objects are equal exactly when their phones are equal.
 */
package com.zalrelia.core;

public final class Locked extends SectionBase {
  public final Phones phones;

  public Locked(Phones phones) {
    this.phones = phones;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Locked)) {
      return false;
    } else {
      Locked that = (Locked)other;
      if (!kotlin.jvm.internal.Intrinsics.areEqual(this.phones, that.phones)) {
         return false;
      } else {
          return true;
      }
    }
  }

  public int hashCode() {
    return this.phones.hashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Locked(");
    sb.append("phones=").append(this.phones);
    sb.append(")");
    return sb.toString();
  }
}
