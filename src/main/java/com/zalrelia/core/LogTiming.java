/*
 * Aligns two logs in time: compare finds when the pedal channel, or failing that the rpm channel,
 * rises past a threshold in each log and returns the difference. A log is a times array paired by
 * index with a list of frame maps from channel key to Double, and firstKeyIn picks the key to
 * read. Both crossing searches place the edge with interpolate; the other helpers search times,
 * format offsets and match channel ids across logs.
 */
package com.zalrelia.core;

import app.tasks.FileActionConsumer;
import kotlin.jvm.internal.Intrinsics;
import collections.ArrayLists;
import collections.IterableSequence;
import com.zalrelia.pages.ValueConverter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import mismatchTune.FilteredSequence;
import mismatchTune.MappedSequence;
import mismatchTune.Sequences;
import numbers.MathUtils;
import ranges.IntSpan;
import text.PathUtils;
import text.Strings;

public abstract class LogTiming {
   /**
    * Candidate keys in preference order; firstKeyIn returns the first one present in any frame, so
    * the first name wins when a log has both.
    */
   public static final List rpmKeys = ArrayLists.asList(new String[]{"N", "S_P8"});
   public static final List throttleKeys = ArrayLists.asList(new String[]{"TPS", "S_P13"});
   public static final List pedalKeys = ArrayLists.asList(new String[]{"PVS", "S_P96"});

   /**
    * Returns main's crossing minus compare's; e.g. pedal at 12000 in main and 9500 in compare
    * gives 2500 with How.PEDAL.
    */
   public static final LogAlignment compare(LogDefinition main, LogDefinition compare) {
      Intrinsics.checkNotNullParameter(main, "main");
      Intrinsics.checkNotNullParameter(compare, "compare");
      long[] mt = main.times;
      List mf = main.frames;
      long[] ct = compare.times;
      List cf = compare.frames;
      Intrinsics.checkNotNullParameter(mt, "mt");
      Intrinsics.checkNotNullParameter(mf, "mf");
      Intrinsics.checkNotNullParameter(ct, "ct");
      Intrinsics.checkNotNullParameter(cf, "cf");
      Double pedalMain = findPedalCrossing(mt, mf);
      Double pedalCompare = findPedalCrossing(ct, cf);
      // Pedal is used only when both logs cross on it; otherwise rpm is tried for both, and
      // failing that the offset is 0.0 with How.START.
      if (pedalMain != null && pedalCompare != null) {
         return new LogAlignment(pedalMain - pedalCompare, LogCompare.How.PEDAL);
      } else {
         Double rpmMain = findRpmCrossing(mt, mf);
         Double rpmCompare = findRpmCrossing(ct, cf);
         return rpmMain != null && rpmCompare != null ? new LogAlignment(rpmMain - rpmCompare, LogCompare.How.RPM) : new LogAlignment(0.0, LogCompare.How.START);
      }
   }

   /** Time at which the pedal channel rises through 78 and holds there for at least 500 ms. */
   public static final Double findPedalCrossing(long[] times, List frames) {
      Intrinsics.checkNotNullParameter(times, "times");
      Intrinsics.checkNotNullParameter(frames, "frames");
      String key = firstKeyIn(frames, pedalKeys);
      if (key == null) {
         return null;
      } else {
         int previ = -1;
         double prev = Double.NaN;
         int i = 0;

         while(i < frames.size()) {
            Double pvo = (Double)((Map)frames.get(i)).get(key);
            if (pvo == null) {
               ++i;
               continue;
            }

            double pvs = pvo;
            // A rising edge needs the reading at or above 78 and the previous non-null reading
            // below it; the first reading counts too, so a log that starts at 78 or more crosses
            // at its first sample.
            if (pvs >= 78.0 && (previ < 0 || prev < 78.0)) {
               // Later non-null readings confirm the edge: one below 78 abandons it, and the first
               // one at least 500 ms later accepts it.
               for(int j = i + 1; j < frames.size(); ++j) {
                  Double next = (Double)((Map)frames.get(j)).get(key);
                  if (next != null && next < 78.0) {
                     break;
                  }

                  if (next != null && times[j] - times[i] >= 500L) {
                     return previ < 0 ? (double)times[i] : interpolate(times, previ, prev, i, pvs, 78.0);
                  }
               }
            }

            prev = pvs;
            previ = i;
            ++i;
         }

         return null;
      }
   }

   /** Time at which rpm rises through 3000 under load, confirmed by the later readings. */
   public static final Double findRpmCrossing(long[] times, List frames) {
      Intrinsics.checkNotNullParameter(times, "times");
      Intrinsics.checkNotNullParameter(frames, "frames");
      String key = firstKeyIn(frames, rpmKeys);
      if (key == null) {
         return null;
      } else {
         // Load channels are optional; throttle keys are looked up by preference, while BOOST and
         // MAP count when any frame holds them.
         String thr = firstKeyIn(frames, throttleKeys);
         String boost = null;
         for (Object frame : frames) {
            if (((Map)frame).containsKey("BOOST")) {
               boost = "BOOST";
               break;
            }
         }

         String map = null;
         for (Object frame : frames) {
            if (((Map)frame).containsKey("MAP")) {
               map = "MAP";
               break;
            }
         }

         int previ = -1;
         double prev = Double.NaN;
         int size = frames.size();

         for(int i = 0; i < size; ++i) {
            Double ro = (Double)((Map)frames.get(i)).get(key);
            if (ro != null) {
               double r = ro;
               // Unlike the pedal search, a previous reading is required, so a log that starts
               // above 3000 never crosses at its first sample.
               if (previ >= 0 && prev < 3000.0 && r >= 3000.0) {
                  // Without any load channel every crossing counts; otherwise one load condition must hold.
                  boolean cut = true;
                  if (thr != null || boost != null || map != null) {
                     Map f = (Map)frames.get(i);
                     cut = false;
                     if (thr != null) {
                        Double throttle = (Double)f.get(thr);
                        // Missing load readings default to values below each threshold (throttle
                        // 50, boost 0, MAP 100), so a frame without them fails that test.
                        cut = (throttle != null ? throttle : -1.0) >= 50.0;
                     }

                     if (!cut && boost != null) {
                        Double boostValue = (Double)f.get(boost);
                        cut = (boostValue != null ? boostValue : -99.0) >= 0.0;
                     }

                     if (!cut && map != null) {
                        Double pressure = (Double)f.get(map);
                        cut = (pressure != null ? pressure : 0.0) >= 100.0;
                     }
                  }

                  if (cut) {
                     // Readings timed less than 300 after the crossing are skipped; confirmation
                     // uses the frames from end to the last one.
                     int end = i + 1;

                     while(end < frames.size() && times[end] - times[i] < 300L) {
                        ++end;
                     }

                     IntSpan rest = MathUtils.until(end, frames.size());
                     Intrinsics.checkNotNullParameter(rest, "<this>");
                     IterableSequence restSequence = new IterableSequence(0, rest);
                     FileActionConsumer readRpm = new FileActionConsumer(frames, key, 3);
                     MappedSequence rpmSequence = new MappedSequence(restSequence, readRpm);
                     // later is what Sequences.extremeOrNull picks from the filtered readings; the
                     // crossing holds when there is none or it exceeds r.
                     Double later = (Double)Sequences.extremeOrNull(new FilteredSequence(rpmSequence, false, new ValueConverter(11)));
                     if (later == null || later > r) {
                        return interpolate(times, previ, prev, i, r, 3000.0);
                     }
                  }
               }

               previ = i;
               prev = r;
            }
         }

         return null;
      }
   }

   /**
    * Linear time at which the signal reached target between samples previ and i; e.g. prev 2800 at
    * 5000 and r 3200 at 5200 give frac 0.5 and 5100.
    */
   public static final double interpolate(long[] times, int previ, double prev, int i, double r, double target) {
      double t = (double)times[i];
      // Returns times[i] when there is no earlier sample, when the signal did not rise (so r -
      // prev is never zero), or when the samples are over 1000 apart.
      if (previ >= 0 && !(r <= prev)) {
         double tp = (double)times[previ];
         if (t - tp > 1000.0) {
            return t;
         } else {
            double frac = (target - prev) / (r - prev);
            return tp + frac * (t - tp);
         }
      } else {
         return t;
      }
   }

   public static final String firstKeyIn(List frames, List candidates) {
      Iterator candidateIterator = candidates.iterator();

      while(candidateIterator.hasNext()) {
         Object candidate = candidateIterator.next();
         String k = (String)candidate;
         // With an empty frame list every candidate is skipped and the result is null.
         if (frames != null && frames.isEmpty()) {
            continue;
         }

         Iterator frameIterator = frames.iterator();

         while(frameIterator.hasNext()) {
            Object frame = frameIterator.next();
            if (((Map)frame).containsKey(k)) {
               return (String)candidate;
            }
         }
      }

      return null;
   }

   public static final String formatDelta(double secondsDelta) {
      // Divides by 10, rounds and prints hundredths: 2534 gives +2.53 s, -1234 gives −1.23 s with
      // a Unicode minus, and 4 gives 0.00 s.
      long cs = MathUtils.roundToLong(secondsDelta / 10.0);
      String abs = String.format("%d.%02d s", Arrays.copyOf(new Object[]{Math.abs(cs) / 100L, Math.abs(cs) % 100L}, 2));
      String sign = cs > 0L ? "+" : (cs < 0L ? "\u2212" : "");
      return sign.concat(abs);
   }

   /**
    * Binary search over ascending times for the last index whose time is at most t; returns -1
    * only when times is empty, and 0 when t precedes every time.
    */
   public static final int indexAtOrBefore(long[] times, double t) {
      Intrinsics.checkNotNullParameter(times, "times");
      int hi = times.length - 1;
      if (hi < 0) {
         return -1;
      } else {
         int lo = 0;
         while(lo < hi) {
            // Rounding mid up keeps lo = mid from looping forever; e.g. times 0, 100, 200 and t
            // 150 end at index 1.
            int mid = lo + hi + 1 >>> 1;
            if ((double)times[mid] <= t) {
               lo = mid;
            } else {
               hi = mid - 1;
            }
         }

         return lo;
      }
   }

   public static final int indexAtOrAfter(long[] times, double t) {
      Intrinsics.checkNotNullParameter(times, "times");
      int i = indexAtOrBefore(times, t);
      if (i < 0) {
         return -1;
      } else {
         // Steps one index right when that sample is earlier than t, so t 150 over 0, 100, 200
         // gives 2; past the last time it stays on the last index.
         return (double)times[i] < t && i < times.length - 1 ? i + 1 : i;
      }
   }

   public static final boolean isNumberedId(String id) {
      Intrinsics.checkNotNullParameter(id, "id");
      // Only X followed by one or more digits passes: X12 does, X and X1a do not.
      if (id.length() <= 1 || id.charAt(0) != 'X') {
         return false;
      } else {
         String digits = Strings.drop(1, id);

         for(int k = 0; k < digits.length(); ++k) {
            if (!Character.isDigit(digits.charAt(k))) {
               return false;
            }
         }

         return true;
      }
   }

   public static final String findMatchingId(String id, LogDefinition main, LogDefinition other) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(main, "main");
      Intrinsics.checkNotNullParameter(other, "other");
      // Ids beginning with MATH_ never map to another log.
      if (PathUtils.startsWith(id, "MATH_", false)) {
         return null;
      } else {
         Iterator mainIterator = main.channels.iterator();

         Object found;
         while(true) {
            if (mainIterator.hasNext()) {
               Object candidate = mainIterator.next();
               if (!Intrinsics.areEqual(((Channel)candidate).id, id)) {
                  continue;
               }

               found = candidate;
               break;
            }

            found = null;
            break;
         }

         Channel me = (Channel)found;
         // If main lacks the id, it is only looked up directly in other.
         if (me != null && isNumberedId(id)) {
            // Numbered ids differ between logs, so match by name and unit instead.
            Iterator otherIterator = other.channels.iterator();
            Object match;
            Channel o;
            // The first channel in other's list order that is numbered, has the same trimmed name
            // and unit, and is listed in other.channelIds wins.
            do {
               if (!otherIterator.hasNext()) {
                  match = null;
                  break;
               }

               match = otherIterator.next();
               o = (Channel)match;
            } while(!isNumberedId(o.id) || !PathUtils.textEquals(Strings.trim(o.name).toString(), Strings.trim(me.name).toString()) || !PathUtils.textEquals(Strings.trim(o.unit).toString(), Strings.trim(me.unit).toString()) || !other.channelIds().contains(o.id));

            Channel matched = (Channel)match;
            return matched != null ? matched.id : null;
         } else {
            return other.channelIds().contains(id) ? id : null;
         }
      }
   }
}
