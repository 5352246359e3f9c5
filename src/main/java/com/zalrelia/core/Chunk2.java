/*
 * Pairs a byte array with an integer address and gives the pair value-style toString, hashCode and
 * equals built from both fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

/**
 * A block of data tagged with the address it was read from.
 */
public final class Chunk2 {
   public final int addr;
   public final byte[] data;

   public Chunk2(byte[] data, int addr) {
      super();
      this.addr = addr;
      this.data = data;
   }

   @Override
   public String toString() {
      return "Chunk(addr=" + this.addr + ", data=" + Arrays.toString(this.data) + ")";
   }

   @Override
   public int hashCode() {
      int result = Integer.hashCode(this.addr);
      // The hash folds in the array's contents, so writing into data after the chunk is placed in
      // a hash set or used as a map key changes its hash.
      result = result * 31 + Arrays.hashCode(this.data);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Chunk2)) {
         return false;
      } else {
         Chunk2 chunk = (Chunk2)other;
         if (this.addr != chunk.addr) {
            return false;
         } else {
            return Intrinsics.areEqual(this.data, chunk.data);
         }
      }
   }
}
