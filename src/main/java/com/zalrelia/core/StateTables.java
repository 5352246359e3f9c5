/*
 * Wraps a DtcCatalog and provides a static lookup from state-table name to a map of integer code
 * to text, plus a helper that reads a byte as an unsigned integer.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import collections.ArrayLists;
import collections.MapFactory;
import java.util.Map;
import tuples.ValuePair;

public final class StateTables {
   public final DtcCatalog tables;
   public static final Object stateTables;

   public StateTables(DtcCatalog tables) {
      Intrinsics.checkNotNullParameter(tables, "tables");
      this.tables = tables;
   }

   /**
    * Returns null when bytes is null or getOrNull yields null for i; otherwise masks off sign
    * extension, so byte -1 becomes 255.
    */
   public static final Integer readUnsignedByte(byte[] bytes, int i) {
      if (bytes != null) {
         Byte value = ArrayLists.getOrNull(bytes, i);
         if (value != null) {
            int signed = value;
            return signed & 255;
         }
      }

      return null;
   }

   static {
      // Builds two tables: ecu_state with codes 0 to 6 and engine_state with codes 0 to 5; codes
      // outside those ranges have no entry, and the boxed keys are shared between both maps.
      ValuePair[] entries = new ValuePair[2];
      ValuePair[] engineStates = new ValuePair[6];
      ValuePair[] ecuStates = new ValuePair[7];
      Integer zero = 0;
      ecuStates[0] = new ValuePair(zero, "Engine stopped");
      Integer one = 1;
      ecuStates[1] = new ValuePair(one, "Engine running");
      Integer two = 2;
      ecuStates[2] = new ValuePair(two, "Synced, ignition on");
      Integer three = 3;
      ecuStates[3] = new ValuePair(three, "Synced, ignition off");
      Integer four = 4;
      ecuStates[4] = new ValuePair(four, "After-run, ignition off");
      Integer five = 5;
      ecuStates[5] = new ValuePair(five, "Engine blocked, ignition on");
      Integer six = 6;
      ecuStates[6] = new ValuePair(six, "Waking up");
      Map ecuMap = MapFactory.mapOf(ecuStates);
      entries[0] = new ValuePair("ecu_state", ecuMap);
      engineStates[0] = new ValuePair(zero, "Stopped");
      engineStates[1] = new ValuePair(one, "Starting");
      engineStates[2] = new ValuePair(two, "Idle");
      engineStates[3] = new ValuePair(three, "Part load");
      engineStates[4] = new ValuePair(four, "Overrun");
      engineStates[5] = new ValuePair(five, "Overrun, fuel cut");
      Map engineMap = MapFactory.mapOf(engineStates);
      entries[1] = new ValuePair("engine_state", engineMap);
      // The field is typed Object, so readers must cast it to a Map of table name to code map.
      stateTables = MapFactory.mapOf(entries);
   }
}
