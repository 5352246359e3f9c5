/*
 * Immutable value type describing one section, whose byte length is fileEndExcl minus fileStart,
 * plus the address it maps to and an extra list. All five fields take part in equality, hashing
 * and the text form, so equal sections always hash alike.
 */
package com.zalrelia.core;

import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

/**
 * A named section: bytes {@code fileStart} up to, not including,
 * {@code fileEndExcl} of the file, at DME address {@code dmeAddr}.
 */
public final
class Section
{
   @NotNull public final String name;
   public final int          fileStart;
   public final int          fileEndExcl;
   public final int          dmeAddr;
   @NotNull public final List      more;

   public Section(@NotNull String name, int fileStart, int fileEndExcl, int dmeAddr, @NotNull List more)
   {
      super();

      this.name = name;
      this.fileStart = fileStart;
      this.fileEndExcl = fileEndExcl;
      this.dmeAddr = dmeAddr;
      this.more = more;
   }

   @Override
   public final boolean equals(Object o)
   {
      if (this == o)
         return true;
      if (!(o instanceof Section))
         return false;

      final Section other = (Section) o;
      // more is compared with List equality, element by element in order.
      return Objects.equals(name, other.name)
         && fileStart == other.fileStart
         && fileEndExcl == other.fileEndExcl
         && dmeAddr == other.dmeAddr
         && Objects.equals(more, other.more);
   }

   @Override
   public final int hashCode()
   {
      // name is dereferenced directly, so it must not be null; the multiplier of 31 chains the
      // fields in the same order equals compares them.
      int result = name.hashCode();
      result = 31 * result + fileStart;
      result = 31 * result + fileEndExcl;
      result = 31 * result + dmeAddr;
      return 31 * result + more.hashCode();
   }

   @Override
   public final String toString()
   {
      return "Section(name=" + name
         + ", fileStart=" + fileStart
         + ", fileEndExcl=" + fileEndExcl
         + ", dmeAddr=" + dmeAddr
         + ", more=" + more
         + ")";
   }
}
