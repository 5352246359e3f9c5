/*
 * Builds, edits and stores a dashboard skin layout made of weighted columns of gauge items plus an
 * LCD strip of channel entries, held in a DynoHelper whose context list holds Candidate columns
 * and whose state list holds ChannelEntry rows. Preset tables name gauges by key, and each key
 * resolves through the aliases map to the first channel id that the caller's `available` callback
 * accepts, so one preset adapts to whatever a car reports. buildLayout assembles a fresh layout
 * from a preset, and addGauge, moveItem and removeChannel then change those two lists in place,
 * with addGauge and moveItem admitting a third item into a column only while it holds fewer than
 * 3. toJson and fromJson share one set of JSON keys, and saveLayout and loadPresetLabel keep the
 * layout and the chosen preset name side by side in SharedPreferences. Small helpers cover unit
 * conversion, short labels and the looks a channel may use.
 */
package com.zalrelia.core;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkinLayoutKt {
   // Gauge keys mapped to the raw channel ids that can feed them, in order of preference.
   public static final Object aliases = e.e0.q0(new d.b_2[]{new d.b_2("rpm", e.o.n0(new String[]{"N", "S_P8"})), new d.b_2("speed", e.o.n0(new String[]{"VS_MPH", "VS", "S_P9"})), new d.b_2("boost", TuneUtil.singletonList("BOOST")), new d.b_2("afr", TuneUtil.singletonList("AFR")), new d.b_2("afrTarget", TuneUtil.singletonList("AFTARGET")), new d.b_2("coolant", e.o.n0(new String[]{"TCO", "S_P2"})), new d.b_2("oil", e.o.n0(new String[]{"TOIL", "S_P4"})), new d.b_2("iat", e.o.n0(new String[]{"TIA", "S_P11"})), new d.b_2("timing", e.o.n0(new String[]{"IGAAVG", "S_P10"})), new d.b_2("knock", TuneUtil.singletonList("KNKMIN")), new d.b_2("inj", TuneUtil.singletonList("INJDC")), new d.b_2("batt", e.o.n0(new String[]{"VB", "S_P17"})), new d.b_2("fuel", TuneUtil.singletonList("FUEL")), new d.b_2("gear", TuneUtil.singletonList("GEARC")), new d.b_2("peak", TuneUtil.singletonList("PEAK_BOOST")), new d.b_2("map", TuneUtil.singletonList("MAP")), new d.b_2("pedal", e.o.n0(new String[]{"PVS", "S_P96"}))});
   /**
    * Each entry is a gauge key, or several joined by '|', that firstAvailable resolves in order; a
    * key whose channels are all missing is left out of the built strip, so the strip can end up
    * shorter than the list.
    */
   public static final List streetLcd = e.o.n0(new String[]{"boost|map", "peak", "afr", "afrTarget", "iat", "batt", "timing", "knock", "inj|pedal"});
   public static final List driftLcd = e.o.n0(new String[]{"oil", "map", "batt", "timing", "afrTarget", "peak", "inj|pedal", "pedal"});
   public static final List dragLcd = e.o.n0(new String[]{"afr|map", "afrTarget", "iat", "coolant", "oil", "batt", "timing", "knock"});
   /**
    * Display names by raw channel id, used by shortLabel before it falls back to the channel's
    * title.
    */
   public static final Object shortLabels = e.e0.q0(new d.b_2[]{new d.b_2("OILPLOW", "OIL PRESS"), new d.b_2("OILLLOW", "OIL LEVEL"), new d.b_2("TCO", "COOL"), new d.b_2("S_P2", "COOL"), new d.b_2("TOIL", "OIL"), new d.b_2("S_P4", "OIL"), new d.b_2("TIA", "IAT"), new d.b_2("S_P11", "IAT"), new d.b_2("VB", "BATT"), new d.b_2("S_P17", "BATT"), new d.b_2("VS_MPH", "SPEED"), new d.b_2("VS", "SPEED"), new d.b_2("S_P9", "SPEED"), new d.b_2("INJDC", "INJ DUTY"), new d.b_2("IGAAVG", "IGN TIMING"), new d.b_2("S_P10", "IGN TIMING"), new d.b_2("KNKMIN", "KNOCK RTD"), new d.b_2("BOOST", "BOOST"), new d.b_2("AFR", "AFR"), new d.b_2("AFTARGET", "AFR TARGET"), new d.b_2("N", "RPM"), new d.b_2("S_P8", "RPM"), new d.b_2("MAP", "MAP"), new d.b_2("TPS", "THROTTLE"), new d.b_2("PVS", "PEDAL"), new d.b_2("S_P96", "PEDAL"), new d.b_2("GEARC", "GEAR"), new d.b_2("LAM1", "STFT B1"), new d.b_2("LAM2", "STFT B2"), new d.b_2("MAF", "MAF"), new d.b_2("PEAK_BOOST", "PEAK BOOST"), new d.b_2("FUEL", "FUEL"), new d.b_2("BOOST_TGT", "BOOST TGT"), new d.b_2("BCDC", "WGDC"), new d.b_2("LAMBDA", "LAMBDA"), new d.b_2("TQITQR", "TORQUE"), new d.b_2("FFBLEND", "ETHANOL")});
   public static final List rawChannels = e.o.n0(new String[]{"VS", "N", "S_P8", "S_P9", "BOOST", "PEAK_BOOST", "AFR", "TCO", "S_P2", "TOIL", "S_P4", "TIA", "S_P11", "GEARC", "KNKMIN", "IGAAVG", "S_P10", "INJDC", "VB", "S_P17", "PVS", "S_P96", "AFTARGET", "MAP"});
   /**
    * Holds a single skin, which findSkin returns for the id "e46".
    */
   public static final List<Skin> skins = TuneUtil.singletonList(new Skin());

   /**
    * Appends a new item for channel `ch` to the column whose id equals colId, and returns it;
    * returns null when no column has that id or when the column already holds 3 items.
    */
   public static final SkinSettings addGauge(DynoHelper l, String colId, String ch, SkinLayout.Look look) {
      ArrayList columns = (ArrayList) l.context;
      int size = columns.size();
      Candidate column = null;

      for (int i = 0; i < size; ++i) {
         Candidate candidate = (Candidate) columns.get(i);
         if (Objects.equals(candidate.id, colId)) {
            column = candidate;
            break;
         }
      }

      if (column != null) {
         ArrayList items = column.hits;
         if (items.size() < 3) {
            // The fifth argument, which toJson writes as "peak", is true only for a BOOST channel
            // drawn with a look whose getGauge() is true.
            SkinSettings item = new SkinSettings(l.nextChannelName("w", e.z.a), ch, look, 0, ch.equals("BOOST") && look.getGauge(), null, 440);
            items.add(item);
            return item;
         }
      }

      return null;
   }

   /**
    * Turns one preset column into a Candidate, keeping only the specs whose gauge keys resolve to
    * a channel the car offers; returns null when none do, and buildLayout then drops the column.
    */
   public static final Candidate buildColumn(DynoHelper l, NamedChoice column, p.l_2 available) {
      ArrayList usedIds = new ArrayList<>();
      SkinLayoutSpec[] specs = column.items;
      ArrayList items = new ArrayList<>();

      for (SkinLayoutSpec spec : specs) {
         String channel = firstAvailable(spec.name, available);
         SkinSettings item = null;
         if (channel != null) {
            // usedIds is handed to nextChannelName and grown after each call, so item ids within
            // this column differ from one another.
            String id = l.nextChannelName("w", usedIds);
            usedIds.add(id);
            String inner = null;
            // The optional inner label is resolved through the same alias lookup and stays null
            // when no alias is available.
            if (spec.label != null) {
               inner = firstAvailable(spec.label, available);
            }

            item = new SkinSettings(id, channel, spec.look, spec.width, spec.enabled, inner, 304);
         }

         if (item != null) {
            items.add(item);
         }
      }

      if (items.isEmpty()) {
         return null;
      } else {
         // The preset column's weight becomes the Candidate weight, which toJson stores as "w",
         // and its name ("Left side" and so on) becomes the note, which toJson stores as "part".
         return new Candidate(l.nextChannelName("c", e.z.a), column.value, e.q_2.e1(items), column.name);
      }
   }

   /**
    * Preset tables: each NamedChoice is a column name, its width weight and one or two gauge
    * specs, and buildColumn and describePreset walk the specs in the order they are listed here.
    */
   public static final List presetColumns(SkinLayout$Preset preset) {
      switch (preset) {
         case STREET:
            return e.o.n0(new NamedChoice[]{
                  new NamedChoice("Left side", 0.72, new SkinLayoutSpec("fuel|boost|iat", SkinLayout.Look.HALF, 20)),
                  new NamedChoice("Big left", 1.3, new SkinLayoutSpec("speed", SkinLayout.Look.DIAL, 28)),
                  new NamedChoice("Centre", 0.42, new SkinLayoutSpec("gear", SkinLayout.Look.GEAR, 28)),
                  new NamedChoice("Big right", 1.3, new SkinLayoutSpec("rpm", SkinLayout.Look.DIAL, 12)),
                  new NamedChoice("Right side", 0.72, new SkinLayoutSpec("coolant", SkinLayout.Look.HALF, 28))});
         case DRIFT:
            return e.o.n0(new NamedChoice[]{
                  new NamedChoice("Left side", 0.78, new SkinLayoutSpec("coolant", SkinLayout.Look.HALF, 24), new SkinLayoutSpec("iat", SkinLayout.Look.BOX, 28)),
                  new NamedChoice("Big left", 1.25, new SkinLayoutSpec("boost|map", SkinLayout.Look.DIAL, 20)),
                  new NamedChoice("Centre", 0.42, new SkinLayoutSpec("speed", SkinLayout.Look.BOX, 28), new SkinLayoutSpec("gear", SkinLayout.Look.GEAR, 28)),
                  new NamedChoice("Big right", 1.3, new SkinLayoutSpec("rpm", SkinLayout.Look.DIAL, 12)),
                  new NamedChoice("Right side", 0.78, new SkinLayoutSpec("afr|pedal", SkinLayout.Look.BAR, 24), new SkinLayoutSpec("knock|timing", SkinLayout.Look.BOX, 28))});
         case DRAG:
            return e.o.n0(new NamedChoice[]{
                  new NamedChoice("Left side", 0.78, new SkinLayoutSpec("boost|map", SkinLayout.Look.HALF, 16), new SkinLayoutSpec("peak|coolant", SkinLayout.Look.BOX, 28)),
                  new NamedChoice("Big left", 1.3, new SkinLayoutSpec("speed", SkinLayout.Look.DIAL, 20)),
                  new NamedChoice("Centre", 0.42, new SkinLayoutSpec("gear", SkinLayout.Look.GEAR, 28)),
                  new NamedChoice("Big right", 1.3, new SkinLayoutSpec("rpm", SkinLayout.Look.DIAL, 12)),
                  new NamedChoice("Right side", 0.78, new SkinLayoutSpec("afr|pedal", SkinLayout.Look.BAR, 24), new SkinLayoutSpec("inj|pedal", SkinLayout.Look.BOX, 28))});
         default:
            throw new d.a_2();
      }
   }

   /**
    * Converts between the pressure units bar, kPa and psi, and between the temperature pairs °F/°C
    * and speed pairs mph/km/h; returns null for any other pair, including a pressure unit paired
    * with a non-pressure unit.
    */
   public static final Double convertUnit(double value, String from, String to) {
      // Identical units return the value unchanged, even for units this method does not otherwise
      // recognise.
      if (from.equals(to)) {
         return value;
      }

      // Pressure units are converted through psi.
      Double psi;
      // The value is first expressed in psi, for example 2 bar becomes 2 × 14.5038 = 29.0076 psi,
      // and then divided by the factor of the target unit: 29.0076 / 0.145038 = 200 kPa.
      switch (from) {
         case "bar":
            psi = value * 14.5038;
            break;
         case "kPa":
            psi = value * 0.145038;
            break;
         case "psi":
            psi = value;
            break;
         default:
            psi = null;
      }

      if (psi != null) {
         double pressure = psi;
         switch (to) {
            case "bar":
               return pressure / 14.5038;
            case "kPa":
               return pressure / 0.145038;
            case "psi":
               return pressure;
            default:
               break;
         }
      } else {
         // Temperature and speed only convert in these exact directions, for example 212 °F gives
         // (212 − 32) × 5 / 9 = 100 °C.
         if (from.equals("°F") && to.equals("°C")) {
            return (value - 32) * 5 / 9;
         }

         if (from.equals("°C") && to.equals("°F")) {
            return 9 * value / 5 + 32;
         }

         if (from.equals("mph") && to.equals("km/h")) {
            return value / 0.621371;
         }

         if (from.equals("km/h") && to.equals("mph")) {
            return value * 0.621371;
         }
      }

      return null;
   }

   // Replaces a channel the car does not provide with an available alias of the same gauge.
   public static final String resolveChannel(String id, p.l_2 available) {
      // The requested id is kept whenever `available` answers true for it, even if another alias
      // of the same gauge would be preferred.
      if ((Boolean) available.b(id)) {
         return id;
      }

      List group = null;
      // The first alias list that contains the id is used; for example an unavailable "VS" belongs
      // to the speed list [VS_MPH, VS, S_P9] and becomes VS_MPH when that channel is offered.
      for (Object aliasList : ((Map) aliases).values()) {
         if (((List) aliasList).contains(id)) {
            group = (List) aliasList;
            break;
         }
      }

      if (group == null) {
         return id;
      }

      for (Object alias : group) {
         if ((Boolean) available.b(alias)) {
            return (String) alias;
         }
      }

      // With no alias available, the original id is returned unchanged, so callers always get a
      // non-null id back.
      return id;
   }

   /**
    * Parses what toJson writes; a missing "cols" or "lcd" array, or a missing "items" array in a
    * column, counts as empty, while a missing "id" or "ch" string makes getString throw
    * JSONException.
    */
   public static final DynoHelper fromJson(JSONObject json) throws JSONException {
      JSONArray cols = json.optJSONArray("cols");
      if (cols == null) {
         cols = new JSONArray();
      }

      JSONArray lcd = json.optJSONArray("lcd");
      if (lcd == null) {
         lcd = new JSONArray();
      }

      ArrayList columns = new ArrayList<>(cols.length());
      for (int colIndex = 0; colIndex < cols.length(); ++colIndex) {
         JSONObject colJson = cols.getJSONObject(colIndex);
         JSONArray itemsJson = colJson.optJSONArray("items");
         if (itemsJson == null) {
            itemsJson = new JSONArray();
         }

         String colId = colJson.getString("id");
         // A column with no "w" gets weight 1.0.
         double width = colJson.optDouble("w", 1.0);
         ArrayList items = new ArrayList<>(itemsJson.length());

         for (int itemIndex = 0; itemIndex < itemsJson.length(); ++itemIndex) {
            JSONObject itemJson = itemsJson.getJSONObject(itemIndex);
            String itemId = itemJson.getString("id");
            String channel = itemJson.getString("ch");
            String lookId = itemJson.optString("look");
            SkinLayout.Look look = null;
            // An item's look is matched by Look.getId(), and an absent or unknown id falls back to
            // BOX.
            for (SkinLayout.Look candidate : SkinLayout.Look.values()) {
               if (Objects.equals(candidate.getId(), lookId)) {
                  look = candidate;
                  break;
               }
            }

            if (look == null) {
               look = SkinLayout.Look.BOX;
            }

            // The size defaults to 1 and is passed to n.o.f together with the bounds 1 and 3.
            int size = n.o.f(itemJson.optInt("size", 1), 1, 3);
            Double min = optNullableDouble("min", itemJson);
            Double max = optNullableDouble("max", itemJson);
            boolean peak = itemJson.optBoolean("peak");
            // Empty strings for "inner", "scaleUnit" and "part" are turned into null, which
            // matches toJson leaving these keys out when the fields are null.
            String inner = itemJson.optString("inner", "");
            if (inner.length() == 0) {
               inner = null;
            }

            double rawScale = itemJson.optDouble("scale", 1.0);
            // A NaN scale becomes 1.0; any other value is passed to n.o.d with 0.5 and 1.0.
            double scale = Double.isNaN(rawScale) ? 1.0 : n.o.d(rawScale, 0.5, 1.0);
            SkinSettings item = new SkinSettings(itemId, channel, look, size, min, max, peak, inner, scale);
            String scaleUnit = itemJson.optString("scaleUnit", "");
            if (scaleUnit.length() == 0) {
               scaleUnit = null;
            }

            // The "scaleUnit" value is kept in the item's label field, which toJson writes back
            // under the same key.
            item.label = scaleUnit;
            items.add(item);
         }

         ArrayList itemList = e.q_2.e1(items);
         String part = colJson.optString("part", "");
         columns.add(new Candidate(colId, width, itemList, part.length() != 0 ? part : null));
      }

      ArrayList columnList = e.q_2.e1(columns);
      ArrayList entries = new ArrayList<>(lcd.length());
      for (int entryIndex = 0; entryIndex < lcd.length(); ++entryIndex) {
         JSONObject entryJson = lcd.getJSONObject(entryIndex);
         String id = entryJson.getString("id");
         String channel = entryJson.getString("ch");
         entries.add(new ChannelEntry(id, channel));
      }

      ArrayList entryList = e.q_2.e1(entries);
      return new DynoHelper(columnList, entryList);
   }

   // Reads an optional number, treating a missing, null or NaN value as absent.
   public static final Double optNullableDouble(String key, JSONObject json) {
      // A JSON null must be excluded before optDouble, and optDouble yields NaN when the key holds
      // nothing numeric, so that case also ends as null.
      if (json.has(key) && !json.isNull(key)) {
         double value = json.optDouble(key);
         if (!Double.isNaN(value)) {
            return value;
         }
      }

      return null;
   }

   /**
    * Only these two channel ids count as oil warnings; they are the only channels that looksFor
    * limits to LAMP and that defaultLook maps to LAMP.
    */
   public static final boolean isOilWarning(String ch) {
      return ch.equals("OILPLOW") || ch.equals("OILLLOW");
   }

   /**
    * Chooses the LCD key list for a preset; buildLayout resolves it into entries, and
    * describePreset reports its length.
    */
   public static final List lcdKeys(SkinLayout$Preset preset) {
      switch (preset) {
         case STREET:
            return streetLcd;
         case DRIFT:
            return driftLcd;
         case DRAG:
            return dragLcd;
         default:
            throw new d.a_2();
      }
   }

   /**
    * Oil warnings can only be drawn as a lamp, and every other channel may use every look except
    * LAMP, in the order Look.values() gives.
    */
   public static final List looksFor(String ch) {
      if (isOilWarning(ch)) {
         return TuneUtil.singletonList(SkinLayout.Look.LAMP);
      } else {
         SkinLayout.Look[] looks = SkinLayout.Look.values();
         ArrayList result = new ArrayList<>();

         for (SkinLayout.Look look : looks) {
            if (look != SkinLayout.Look.LAMP) {
               result.add(look);
            }
         }

         return result;
      }
   }

   /**
    * Moves an LCD entry or a column item identified by id. LCD entries are looked up first, so an
    * id found there never reaches the column branch.
    */
   public static final void moveItem(DynoHelper l, String id, int columnDelta, int itemDelta) {
      ArrayList entries = (ArrayList) l.state;
      ArrayList columns = (ArrayList) l.context;
      ChannelEntry entry = l.findBlockById(id);
      if (entry != null) {
         int index = entries.indexOf(entry);
         // For LCD entries both deltas add up into one offset, for example index 2 with
         // columnDelta 1 and itemDelta 0 aims at 3, and that target is passed to n.o.f with 0 and
         // the last index.
         int target = n.o.f(columnDelta + index + itemDelta, 0, entries.size() - 1);
         // Removing before inserting makes the target index count positions in the shortened list.
         entries.remove(index);
         entries.add(target, entry);
         return;
      }

      Candidate column = l.findGroupById(id);
      if (column != null) {
         ArrayList items = column.hits;
         int size = items.size();
         SkinSettings item = null;

         for (int i = 0; i < size; ++i) {
            SkinSettings candidate = (SkinSettings) items.get(i);
            if (Objects.equals(candidate.id, id)) {
               item = candidate;
               break;
            }
         }

         if (item == null) {
            // The column returned by findGroupById is expected to contain the item; if it does
            // not, this stops with NoSuchElementException.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
         }

         // A non-zero itemDelta only reorders the item within its own column, and columnDelta is
         // then ignored.
         if (itemDelta != 0) {
            int index = items.indexOf(item);
            int target = n.o.f(itemDelta + index, 0, items.size() - 1);
            items.remove(index);
            items.add(target, item);
            return;
         }

         if (columnDelta != 0) {
            int index = columns.indexOf(column);
            int neighbourIndex = index + columnDelta;
            // The neighbour is the column at index + columnDelta, and a null result is handled as
            // having no neighbour on that side.
            Candidate neighbour = (Candidate) e.q_2.I0(columns, neighbourIndex);
            if (neighbour != null) {
               ArrayList neighbourItems = neighbour.hits;
               // A neighbour with room takes the item at its end, and a column left empty by the
               // move is removed so no empty column is kept.
               if (neighbourItems.size() < 3) {
                  items.remove(item);
                  neighbourItems.add(item);
                  if (items.isEmpty()) {
                     columns.remove(column);
                  }
                  return;
               }
            }

            // No room next door: split the item into a new column if the layout allows it.
            if (items.size() > 1 && columns.size() < 7) {
               items.remove(item);
               columns.add(n.o.f(columnDelta >= 0 ? index + 1 : index, 0, columns.size()), new Candidate(l.nextChannelName("c", e.z.a), e.r_2.r0(new SkinSettings[]{item})));
               return;
            }

            // As a last resort the whole column swaps places with its neighbour, for example a
            // lone item in column A moving right into a full column B leaves the order B, A.
            if (neighbour != null) {
               columns.set(index, neighbour);
               columns.set(neighbourIndex, column);
            }
         }
      }
   }

   /**
    * Produces one human-readable line per preset column, numbered from 0, plus a summary line
    * given index -1 that reports the preset's LCD field count.
    */
   public static final ArrayList describePreset(SkinLayout$Preset preset, p.l_2 available, p.l_2 labelFor) {
      List columns = presetColumns(preset);
      ArrayList parts = new ArrayList<>(columns.size());
      int index = 0;

      for (Object columnObject : columns) {
         NamedChoice column = (NamedChoice) columnObject;
         SkinLayoutSpec[] specs = column.items;
         ArrayList descriptions = new ArrayList<>();

         for (SkinLayoutSpec spec : specs) {
            String channel = firstAvailable(spec.name, available);
            String description;
            if (channel != null) {
               // Each found gauge is described as the text labelFor returns for its channel,
               // followed by the look's label in lower case; gauges without an available channel
               // are left out.
               Object label = labelFor.b(channel);
               String lookLabel = spec.look.getLabel().toLowerCase(Locale.ROOT);
               description = label + " " + lookLabel;
            } else {
               description = null;
            }

            if (description != null) {
               descriptions.add(description);
            }
         }

         // The descriptions go to e.q_2.K0 with " + " as separator; a column with nothing
         // available reads "(nothing on this car)".
         String joined = e.q_2.K0(descriptions, " + ", null, null, null, 62);
         if (joined.length() == 0) {
            joined = "(nothing on this car)";
         }

         parts.add(new LabeledPart(index, column.name + ": " + joined));
         ++index;
      }

      StringBuilder summary = new StringBuilder();
      summary.append("LCD strip: ");
      // The count is the number of LCD keys in the preset, not the number that resolve, so STREET
      // always reports "LCD strip: 9 fields".
      summary.append(lcdKeys(preset).size());
      summary.append(" fields");
      return e.q_2.T0(parts, new LabeledPart(-1, summary.toString()));
   }

   // Resolves a '|'-separated list of gauge keys to the first channel the car provides.
   public static final String firstAvailable(String keys, p.l_2 available) {
      // Keys are tried left to right, and within a key its aliases in listed order, for example
      // "boost|map" yields BOOST when available, otherwise MAP; a key missing from aliases is
      // skipped.
      Iterator iterator = w.g_2.U(keys, new char[]{'|'}, 6).iterator();

      while (iterator.hasNext()) {
         String key = (String) iterator.next();
         List aliasList = (List) ((Map) aliases).get(key);
         if (aliasList != null) {
            for (Object alias : aliasList) {
               if ((Boolean) available.b((String) alias)) {
                  return (String) alias;
               }
            }
         }
      }

      return null;
   }

   /**
    * Builds a layout from scratch: columns whose gauges are all unavailable are dropped, and each
    * LCD key that resolves gets an entry with its own generated id.
    */
   public static final DynoHelper buildLayout(SkinLayout$Preset preset, p.l_2 available) {
      DynoHelper layout = new DynoHelper(new ArrayList(), new ArrayList());

      for (Object columnObject : presetColumns(preset)) {
         Candidate column = buildColumn(layout, (NamedChoice) columnObject, available);
         if (column != null) {
            ((ArrayList) layout.context).add(column);
         }
      }

      for (Object key : lcdKeys(preset)) {
         String channel = firstAvailable((String) key, available);
         if (channel != null) {
            ((ArrayList) layout.state).add(new ChannelEntry(layout.nextChannelName("f", e.z.a), channel));
         }
      }

      return layout;
   }

   /**
    * Returns the label of the saved preset; a stored name that matches no preset is treated like
    * no stored name.
    */
   public static final String loadPresetLabel(SharedPreferences preferences) {
      String stored = preferences.getString("skin_e46_preset", null);
      if (stored != null) {
         SkinLayout$Preset match = null;
         for (SkinLayout$Preset preset : SkinLayout$Preset.values()) {
            if (Objects.equals(preset.name(), stored)) {
               match = preset;
               break;
            }
         }

         String label;
         if (match != null) {
            label = match.getLabel();
         } else {
            label = null;
         }

         if (label != null) {
            return label;
         }
      }

      // With no saved layout at all, the default is the STREET label; a saved layout without a
      // known preset gives null.
      if (preferences.getString("skin_e46_layout", null) == null) {
         return SkinLayout$Preset.STREET.getLabel();
      }

      return null;
   }

   /**
    * Chooses a starting look from the raw channel id, with BOX for any id not listed; a null id
    * would make the string switch throw NullPointerException.
    */
   public static final SkinLayout.Look defaultLook(String ch) {
      switch (ch) {
         case "VS_MPH":
         case "N":
         case "VS":
         case "S_P8":
         case "S_P9":
         case "BOOST":
            return SkinLayout.Look.DIAL;
         case "OILLLOW":
         case "OILPLOW":
            return SkinLayout.Look.LAMP;
         case "VB":
         case "TCO":
         case "TIA":
         case "FUEL":
         case "S_P2":
         case "S_P4":
         case "TOIL":
         case "S_P11":
         case "S_P17":
            return SkinLayout.Look.HALF;
         case "AFR":
         case "PVS":
         case "TPS":
         case "BCDC":
         case "INJDC":
         case "S_P96":
            return SkinLayout.Look.BAR;
         case "GEARC":
            return SkinLayout.Look.GEAR;
         default:
            return SkinLayout.Look.BOX;
      }
   }

   /**
    * Removes the id from the LCD entries and from the column that findGroupById returns, then
    * drops that column if it is left with no items.
    */
   public static final void removeChannel(DynoHelper l, String id) {
      e.w_2.y0((ArrayList) l.state, new FieldMatcher(id, 0));
      Candidate column = l.findGroupById(id);
      if (column != null) {
         ArrayList items = column.hits;
         e.w_2.y0(items, new FieldMatcher(id, 1));
         if (items.isEmpty()) {
            ((ArrayList) l.context).remove(column);
         }
      }
   }

   /**
    * The layout JSON and the preset name are written in one editor, so a null preset clears the
    * stored name and loadPresetLabel then returns null for this layout.
    */
   public static final void saveLayout(SharedPreferences preferences, DynoHelper l, SkinLayout$Preset preset) {
      SharedPreferences.Editor editor = preferences.edit().putString("skin_e46_layout", toJson(l).toString());
      if (preset == null) {
         editor.remove("skin_e46_preset");
      } else {
         editor.putString("skin_e46_preset", preset.name());
      }

      // apply() commits the edit in memory at once and writes it to disk in the background.
      editor.apply();
   }

   /**
    * Known channels use the fixed table; any other channel falls back to its title in upper case
    * (root locale), passed to w.g_2.c0 with 10.
    */
   public static final String shortLabel(String ch, String title) {
      String label = (String) ((Map) shortLabels).get(ch);
      if (label == null) {
         String upper = title.toUpperCase(Locale.ROOT);
         label = w.g_2.c0(10, upper);
      }

      return label;
   }

   /**
    * Returns the first entry of skins when the id is "e46", and null for any other id.
    */
   public static final Skin findSkin(String id) {
      for (Object skin : skins) {
         if ("e46".equals(id)) {
            return (Skin) skin;
         }
      }

      return null;
   }

   /**
    * Writes the same keys that fromJson reads; putOpt leaves out min, max, inner, scaleUnit and
    * part when they are null, and fromJson then reads them back as null.
    */
   public static final JSONObject toJson(DynoHelper l) {
      try {
         JSONObject json = new JSONObject();
         ArrayList columns = (ArrayList) l.context;
         ArrayList columnsJson = new ArrayList<>(columns.size());
         int size = columns.size();

         for (int i = 0; i < size; ++i) {
            Candidate column = (Candidate) columns.get(i);
            JSONObject columnJson = new JSONObject().put("id", column.id).put("w", column.weight).putOpt("part", column.note);
            ArrayList items = column.hits;
            ArrayList itemsJson = new ArrayList<>(items.size());
            int itemCount = items.size();

            for (int j = 0; j < itemCount; ++j) {
               SkinSettings item = (SkinSettings) items.get(j);
               // The field-to-key pairing here must stay in step with fromJson: enabled is stored
               // as "peak", count as "size", note as "inner" and label as "scaleUnit".
               itemsJson.add(new JSONObject().put("id", item.id).put("ch", item.channel).put("look", item.look.getId()).put("size", item.count).put("peak", item.enabled).put("scale", item.scale).putOpt("min", item.lo).putOpt("max", item.hi).putOpt("inner", item.note).putOpt("scaleUnit", item.label));
            }

            columnsJson.add(columnJson.put("items", new JSONArray(itemsJson)));
         }

         JSONObject withColumns = json.put("cols", new JSONArray(columnsJson));
         ArrayList entries = (ArrayList) l.state;
         ArrayList entriesJson = new ArrayList<>(entries.size());
         int entryCount = entries.size();

         for (int i = 0; i < entryCount; ++i) {
            ChannelEntry entry = (ChannelEntry) entries.get(i);
            entriesJson.add(new JSONObject().put("id", entry.identifier).put("ch", entry.channelName));
         }

         return withColumns.put("lcd", new JSONArray(entriesJson));
      } catch (JSONException ex) {
         // JSONException is checked, so it is rethrown unchanged through sneakyThrow; the method
         // does not declare it.
         throw sneakyThrow(ex);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Generic type parameters are erased, so this cast does nothing at runtime and the original
      // exception propagates; the `throw` at the call site only tells the compiler that control
      // does not continue.
      throw (T) thrown;
   }
}
