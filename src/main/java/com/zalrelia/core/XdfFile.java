/*
 * Holds one parsed XDF definition and answers questions that need both that definition and a tune
 * image passed in as a DataSource. Every tune read goes through readValue, which shifts the
 * address by the base offset before asking the DataSource. tableRange, axisRange and axisValues
 * build on readValue, and overlappingTables and overlapPairs compare the closed address ranges
 * they return. Axis handling follows one precedence throughout: a linked table id first, then
 * fixed labels, then the axis's own stored data. The constructor builds the id maps and sets each
 * item's backlink, so lookups work as soon as it returns.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.ranges.IntRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One parsed .xdf: where its addresses sit in the tune (baseAddress,
 * elementSize), its {@link #constants}, {@link #tables} and {@link #flags},
 * and lookups of constants and tables by id.
 */
public final class XdfFile
{
   @NotNull public final String title;
   @Nullable public final String name;
   @NotNull public final XdfBaseOffset baseAddress;
   /**
    * Passed unchanged to DataSource.lookup as its second argument on every read.
    */
   public final int elementSize;

   @NotNull public final ArrayList<XdfConstant> constants;
   @NotNull public final ArrayList<GridModel> tables;
   @NotNull public final ArrayList<XdfFlag> flags;

   // Lookups by id, built once at construction.
   @NotNull public final LinkedHashMap<Integer, XdfConstant> constantsById;
   @NotNull public final LinkedHashMap<Integer, GridModel> tablesById;

   // map and list are accepted but not kept.
   public XdfFile(
      @NotNull String title,
      @Nullable String name,
      @NotNull XdfBaseOffset baseAddress,
      int elementSize,
      LinkedHashMap<?, ?> map,
      @NotNull ArrayList<XdfConstant> constants,
      @NotNull ArrayList<GridModel> tables,
      @NotNull ArrayList<XdfFlag> flags,
      ArrayList<?> list)
   {
      super();

      this.title = title;
      this.name = name;
      this.baseAddress = baseAddress;
      this.elementSize = elementSize;

      // The caller's lists are stored by reference, not copied, so later additions show up in
      // these lists but never reach the id maps.
      this.constants = constants;
      this.tables = tables;
      this.flags = flags;

      // When two constants share a uniqueId, the later one replaces the earlier as the value, and
      // the key keeps the first one's position in iteration order.
      final LinkedHashMap<Integer, XdfConstant> constantMap = new LinkedHashMap<Integer, XdfConstant>();
      for (XdfConstant constant : constants)
         constantMap.put(constant.uniqueId, constant);
      this.constantsById = constantMap;

      final LinkedHashMap<Integer, GridModel> tableMap = new LinkedHashMap<Integer, GridModel>();
      for (GridModel table : tables)
         tableMap.put(table.id, table);
      this.tablesById = tableMap;

      // Backlinks from every constant, table and flag to this file.
      constants.forEach(constant -> constant.context = this);
      tables.forEach(table -> table.xdfFile = this);
      flags.forEach(flag -> flag.locator = this);
   }

   @Nullable
   public final GridModel tableAt(final int id)
   {
      // Null when no table has this id; with duplicate ids the last table given wins.
      return this.tablesById.get(id);
   }

   /**
    * Address range the table's cells cover in the tune image: from the lowest
    * to the highest of its four corner cells, the last one including its
    * {@link XdfData#sizeBytes} bytes. null when any corner can't be located.
    */
   @Nullable
   public static IntRange
   tableRange(@NotNull DataSource t, @NotNull GridModel tb)
   {
      final XdfData data = tb.data;

      // The four corners: first and last row, first and last column.
      List<Pair<Integer, Integer>> cells = Arrays.asList(
         new Pair<Integer, Integer>(0, 0),
         new Pair<Integer, Integer>(tb.rowCount() - 1, 0),
         new Pair<Integer, Integer>(0, tb.columnCount() - 1),
         new Pair<Integer, Integer>(tb.rowCount() - 1, tb.columnCount() - 1));

      final ArrayList<Integer> addrs = new ArrayList<Integer>(cells.size());
      for (Pair<Integer, Integer> c : cells)
      {
         // The Integer valueAt returns for each corner is taken as that cell's address, and one
         // null aborts the whole range.
         final Integer addr = tb.valueAt(t, c.getFirst(), c.getSecond());
         if (addr == null)
            return null;
         addrs.add(addr);
      }

      // Min and max rather than first and last corner, so the range ascends whatever order the
      // cells are laid out in. Example: corners at 0x200, 0x21E, 0x210 and 0x22E with 2-byte cells
      // give 0x200..0x22F.
      final int lo = Collections.min(addrs);
      final int hi = Collections.max(addrs);
      return new IntRange(lo, hi + data.sizeBytes() - 1);
   }

   /**
    * null for a usable axis, or a user-facing reason its values can't be
    * read from the tune.
    */
   @Nullable
   public final String
   axisError(
      @Nullable XdfAxis axis)
   {
      if (axis == null)
         return "This map has no axis there.";

      // Checked in the same precedence axisValues uses: a link decides alone, labels matter only
      // without a link, and stored data only without either.
      final Integer linkId = axis.linkId;
      if (linkId != null)
      {
         // Only the table's presence in this file is checked here, not whether its grid can be
         // read.
         if (tablesById.get(linkId) == null)
            return "Its values live in a table that isn't in this XDF.";
      }
      else if (!axis.labels.isEmpty())
         return "These are fixed labels written in the XDF, not "
            + "numbers stored in the tune.";
      else
      {
         final XdfData data = axis.data;
         if ((data == null ? null : data.address) == null)
            return "This axis isn't stored in the tune.";
      }

      return null;
   }

   /**
    * Label text for each of an axis's {@code count} positions: 0-based
    * ordinals with no axis, the fixed labels as written (blank past their
    * end), else the axis values formatted with {@code %.Nf}, {@code N} being
    * the axis's decimals, else its linked table's, else 2, clamped to 0..8.
    */
   @NotNull
   public final ArrayList<String>
   axisLabels(
      @NotNull DataSource t,
      @Nullable XdfAxis axis,
      final int count)
   {
      if (axis == null)
      {
         final ArrayList<String> labels = new ArrayList<String>(count);
         for (int index = 0; index < count; ++index)
            labels.add(String.valueOf(index));
         return labels;
      }

      final List<String> given = axis.labels;
      final Integer linkId = axis.linkId;
      // Labels are used as text only when there is no link; a linked axis that also has labels
      // goes on to values.
      if ((linkId == null) && !given.isEmpty())
      {
         final ArrayList<String> labels = new ArrayList<String>(count);
         for (int index = 0; index < count; ++index)
            labels.add(index >= 0 && index < given.size() ? given.get(index) : "");
         return labels;
      }

      // Example: with no axis decimals and a linked table whose decimals is 1, precision is 1;
      // with no decimals and no link, it is 2.
      Integer decimals = axis.decimals;
      if (decimals == null && linkId != null)
      {
         final GridModel table = tablesById.get(linkId);
         if (table != null)
            decimals = table.decimals;
      }
      final int precision = decimals != null ? decimals : 2;

      // When axisValues succeeds it returns exactly count values, so both outcomes give count
      // labels.
      final ArrayList<Double> values = axisValues(t, axis, count);
      if (values == null)
      {
         // No readable values: plain 0-based ordinals.
         ArrayList<String> ordinals = new ArrayList<String>(count);
         for (int i = 0; i < count; ++i)
            ordinals.add(String.valueOf(i));
         return ordinals;
      }

      final ArrayList<String> labels = new ArrayList<String>(values.size());
      for (Double d : values)
      {
         // Locale.US keeps a dot as the decimal separator whatever the default locale is. Example:
         // precision 11 clamps to 8 and -1 to 0; with 2, the value 1.5 becomes 1.50.
         labels.add(String.format(
                                  Locale.US,
                                  "%." + Math.max(0, Math.min(precision, 8)) + "f",
                                  new Object[]{d}));
      }
      return labels;
   }

   /**
    * Address range that the axis's {@code count} values occupy in the tune
    * (a linked table's whole cell range), or null when the axis isn't usable
    * or its ends can't be located.
    */
   @Nullable
   public final IntRange
   axisRange(
      @NotNull DataSource t,
      @Nullable XdfAxis axis,
      final int count)
   {
      // Reuses axisError, so a missing linked table or an absent address ends here.
      if (axis == null || axisError(axis) != null)
         return null;

      final Integer linkId = axis.linkId;
      if (linkId != null)
      {
         final GridModel table = tablesById.get(linkId);
         // A linked axis is given its whole table's cell range, not just the first count cells.
         return table != null ? tableRange(t, table) : null;
      }

      final XdfData data = axis.data;
      if (data == null)
         return null;

      final Integer address = data.address;
      if (address == null)
         return null;

      // minorStrideBits is in bits, so 16 gives a 2-byte step; 0 falls back to the element size,
      // so values are packed end to end.
      final int stride = data.minorStrideBits > 0 ?
         data.minorStrideBits / 8 : data.sizeBytes();
      // Only the first and last positions are looked up. Example: address 0x100, stride 2 and
      // count 4 read 0x100 and 0x106.
      final Integer first = readValue(t, address, data.sizeBytes());
      if (first == null)
         return null;

      final Integer last = readValue(
         t, address + stride * (count - 1), data.sizeBytes());

      if (last == null)
         return null;
      else
      {
         // Min and max because the two looked-up positions may come back in either order. The last
         // value's own bytes are included, so ends 0x400 and 0x406 with 2-byte values give
         // 0x400..0x407.
         return new IntRange(Math.min(first, last), Math.max(first, last) + data.sizeBytes() - 1);
      }
   }

   /**
    * Every other table whose X axis, or failing that Y axis, occupies
    * addresses that intersect those of {@code axis}.
    */
   @NotNull
   public final List<GridModel>
   overlappingTables(
      @NotNull DataSource t,
      @NotNull GridModel tb,
      @NotNull XdfAxis axis,
      final int count)
   {
      // Gives an empty list, not null, when the axis range is unknown.
      final IntRange range = axisRange(t, axis, count);
      if (range == null)
         return Collections.emptyList();

      final int lo = range.getFirst();
      final int hi = range.getLast();

      final ArrayList<GridModel> found = new ArrayList<GridModel>();
      for (GridModel other : tables)
      {
         // Compared by identity, so tb never matches itself.
         if (other == tb)
            continue;

         final IntRange xr = axisRange(
            t, other.xAxis, other.columnCount());

         // Closed ranges intersect when each starts no later than the other ends. Example:
         // 0x100..0x107 and 0x106..0x10F share 0x106..0x107.
         if (xr != null && xr.getFirst() <= hi && lo <= xr.getLast())
         {
            found.add(other);
            // Skips the Y test, so a table that matches on both axes is still added only once.
            continue;
         }

         final IntRange yr = axisRange(
            t, other.yAxis, other.rowCount());

         if (yr != null && yr.getFirst() <= hi && lo <= yr.getLast())
            found.add(other);
      }

      return found;
   }

   /**
    * Every other table with an axis whose addresses intersect {@code tb}'s
    * cells, paired with which of its axes ("x", "y") do.
    */
   @NotNull
   public final List<Pair<GridModel, List<String>>>
   overlapPairs(
      @NotNull DataSource t,
      @NotNull GridModel tb)
   {
      // The reference range here is tb's own cell block, so this finds tables whose axis addresses
      // fall inside tb's cells.
      final IntRange range = tableRange(t, tb);
      if (range == null)
         return Collections.emptyList();

      final int lo = range.getFirst();
      final int hi = range.getLast();

      final ArrayList<Pair<GridModel, List<String>>> found =
         new ArrayList<Pair<GridModel, List<String>>>();

      for (GridModel other : tables)
      {
         if (other == tb)
            continue;

         // Both axes are tested independently, so one table can report both x and y.
         final ArrayList<String> axes = new ArrayList<String>(2);

         final IntRange xr = axisRange(
            t, other.xAxis, other.columnCount());

         if (xr != null && xr.getFirst() <= hi && lo <= xr.getLast())
            axes.add("x");

         final IntRange yr = axisRange(
            t, other.yAxis, other.rowCount());

         if (yr != null && yr.getFirst() <= hi && lo <= yr.getLast())
            axes.add("y");

         // Tables with no overlapping axis are left out rather than listed with an empty list.
         if (!axes.isEmpty())
            found.add(new Pair<GridModel, List<String>>(other, axes));
      }

      return found;
   }

   /**
    * One value per position along {@code axis}: the first {@code count} cells
    * of a linked table through the axis equation (with no variables), the
    * fixed labels parsed as numbers, or the stored values through the axis
    * equation with its variables. null for a missing axis, a missing linked
    * table, too few values, or a value that can't be read or parsed.
    */
   @Nullable
   public final ArrayList<Double>
   axisValues(
      @NotNull DataSource t,
      @Nullable XdfAxis axis,
      final int count)
   {
      if (axis == null)
         return null;

      final List<String> given = axis.labels;
      final DmeSession eq = axis.equation;
      final Integer linkId = axis.linkId;
      if (linkId != null)
      {
         final GridModel table = tablesById.get(linkId);
         if (table != null)
         {
            // A null grid, like a missing table, falls through to the final null.
            final double[][] model = table.readGrid(t);
            if (model != null)
            {
               final ArrayList<Double> flat = new ArrayList<Double>();
               // Cells are flattened row by row, so a count larger than one row's width continues
               // into the next row.
               for (double[] row : model)
               {
                  for (double v : row)
                     flat.add(v);
               }
               if (flat.size() >= count)
               {
                  final List<Double> head = flat.subList(0, count);
                  final ArrayList<Double> values = new ArrayList<Double>(head.size());
                  for (Double v : head)
                     values.add(eq.evaluate(v, Collections.emptyMap()));
                  return values;
               }
            }
         }
      }
      else if (!given.isEmpty())
      {
         final ArrayList<Double> parsed = new ArrayList<Double>(given.size());
         for (String s : given)
         {
            Double value;
            try
            {
               // trim allows whitespace around each label; a failed parse is recorded as null
               // rather than thrown.
               value = Double.valueOf(s.trim());
            }
            catch (NumberFormatException e)
            {
               value = null;
            }
            parsed.add(value);
         }

         // Every label must parse, including those past count, before the first count are
         // returned; fewer labels than count also gives null.
         if (parsed.size() >= count)
         {
            for (Double d : parsed)
               if (d == null)
                  return null;

            return new ArrayList<Double>(parsed.subList(0, count));
         }
      }
      else
      {
         final XdfData data = axis.data;
         if (data != null)
         {
            final Integer address = data.address;
            if (address != null)
            {
               // Same stride rule as axisRange, so both walk the same positions.
               final int stride = data.minorStrideBits > 0 ?
                  data.minorStrideBits / 8 : data.sizeBytes();

               final ArrayList<Double> values = new ArrayList<Double>();
               for (int column = 0; column < count; ++column)
               {
                  // TuneUtil.readAsDouble is given the looked-up position, not the XDF address; a
                  // null at any position fails the whole axis.
                  final Integer at = readValue(
                     t, address + stride * column, data.sizeBytes());

                  if (at == null)
                     return null;

                  values.add(
                     eq.evaluate(
                        TuneUtil.readAsDouble(t, at, data),
                        resolveChannels(t, eq)));
               }

               return values;
            }
         }
      }

      // Reached when the link, label or data route cannot produce count values.
      return null;
   }

   /**
    * The first constant, table or flag, searched in that order, whose title
    * equals {@code title}; null if there is none.
    */
   @Nullable
   public final TableSpec
   findByTitle(@NotNull final String title)
   {
      // Titles match by case-sensitive equals, and within each list the earlier item wins.
      for (XdfConstant constant : this.constants)
         if (constant.title.equals(title))
            return constant;

      for (GridModel table : this.tables)
         if (table.title.equals(title))
            return table;

      for (XdfFlag flag : this.flags)
         if (flag.title.equals(title))
            return flag;

      return null;
   }

   /**
    * Looks up an XDF address in the tune image after applying the
    * {@link XdfBaseOffset} (subtracted or added per its flag); null when the
    * lookup fails.
    */
   @Nullable
   public final Integer
   readValue(
      @NotNull DataSource t,
      final int address,
      final int size)
   {
      final XdfBaseOffset base = this.baseAddress;
      // Example: an offset of 0x8000 with subtract set maps XDF address 0x8100 to 0x100; without
      // subtract the same address gives 0x10100.
      final int global = base.subtract ?
         address - base.offset : address + base.offset;
      return t.lookup(global, this.elementSize, size);
   }

   /**
    * The variable map an equation evaluates against: each variable's constant
    * read from the tune, or 0.0 when that constant is missing or unreadable.
    */
   @NotNull
   public final Map
   resolveChannels(
      @NotNull DataSource t,
      @NotNull DmeSession eq)
   {
      // option is read as a map from variable key to constant id; each id must be a Number, since
      // it is cast and narrowed with intValue.
      final Map vars = (Map) eq.config;
      if (vars.isEmpty())
         return Collections.emptyMap();

      // LinkedHashMap keeps the variables in option's iteration order.
      final Map<Object, Double> out = new LinkedHashMap<Object, Double>();

      for (Map.Entry var : (Set<Map.Entry>) vars.entrySet())
      {
         final XdfConstant constant = constantsById.get(((Number) (var.getValue())).intValue());

         Double value = null;
         if (constant != null)
            value = constant.evaluate(t);

         // Example: a variable whose id is 7, with no constant 7 in this file, evaluates as 0.0
         // rather than failing.
         out.put(var.getKey(), value != null ? value : 0.0);
      }

      return out;
   }
}
