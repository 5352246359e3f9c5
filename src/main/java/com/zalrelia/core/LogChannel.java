/*
 * Immutable record of a channel's source, label, conversion and enabled flag, each stored exactly
 * as passed; only conv is declared non-null.
 */
package com.zalrelia.core;

import org.jetbrains.annotations.NotNull;

/** One log channel: its source, label, conversion and enabled flag. */
public
final class
LogChannel
{
   public final q.n_2       source;
   public final String      label;
   @NotNull public final LogPlayback$Companion$Conv    conv;
   public final boolean enabled;

   public LogChannel(q.n_2 source, String label, @NotNull LogPlayback$Companion$Conv conv, boolean enabled)
   {
      super();

      this.source = source;
      this.label = label;
      this.conv = conv;
      this.enabled = enabled ;
   }
}
