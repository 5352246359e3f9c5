/*
 * Gives each EngineFilter constant a fixed case number, ALL 1, NA_ONLY 2 and FORCED_ONLY 3, so a
 * switch can branch on stable values instead of ordinals.
 */
package com.zalrelia.core;

/** Case numbers by {@link EngineFilter} ordinal, for switches over it. */
public abstract
class EngineFilterSwitchMap
{
   public static final int[] $SwitchMap$com$zalrelia$core$EngineFilter;

   static
   {
      // Sized from values() at run time, so it covers every ordinal present then.
      int[] map = new int[EngineFilter.values().length];
      // A constant missing at run time keeps case 0.
      try
      {
         map[EngineFilter.ALL.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         map[EngineFilter.NA_ONLY.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         map[EngineFilter.FORCED_ONLY.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) {}
      $SwitchMap$com$zalrelia$core$EngineFilter = map;
   }
}
