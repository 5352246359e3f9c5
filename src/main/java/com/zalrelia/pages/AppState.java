/*
 * Keeps the program's shared state for the MS41 read and the MS45 tune in static fields, and
 * builds the user-facing text and the log picture from that state. setCurrentRead stores a read
 * together with a private copy of its bytes, and a non-null read also clears TuneUtil's loaded
 * tune and this class's MS45 cache. The describe and message methods only build strings from the
 * objects passed in. renderLog lays out a header, the graph and a per-channel table in dp units on
 * a 1920 px wide bitmap, and draws all text through drawText and drawLabel.
 */
package com.zalrelia.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import app.tasks.FlashHelpers;

import com.zalrelia.core.BlockChecksum;
import com.zalrelia.core.DmeIdentity;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45Variant;
import com.zalrelia.core.ReadFailure;
import com.zalrelia.core.TuneFileInspector;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.ChannelSeries;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.LogGraphView;
import com.zalrelia.ui.ThemeColors2;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public class AppState {
   /**
    * A non-null read replaces any loaded MS45 tune: TuneUtil's tune and buffer and this class's
    * cache are cleared first, while TuneUtil.loadedName keeps its value. currentBytes gets its own
    * copy of f.image, so later edits to the read's array do not change it. A null read or a read
    * with a null image leaves currentBytes null.
    */
   public static void setCurrentRead(Ms41Ecu f, String name) {
      byte[] copy = null;
      if (f != null) {
         String loadedName = TuneUtil.loadedName;
         TuneUtil.loadedTune = null;
         TuneUtil.loadedName = loadedName;
         TuneUtil.buffer = null;
         resetCache();
      }

      AppState.currentRead = f;
      AppState.currentName = name;
      if (f != null) {
         byte[] original = f.image;
         if (original != null) {
            copy = Arrays.copyOf(original, original.length);
         }
      }

      AppState.currentBytes = copy;
   }

   /**
    * The read now being worked on, its name, and a snapshot of its image taken when it was set.
    */
   public static Ms41Ecu currentRead = null;
   public static String currentName = "";
   public static byte[] currentBytes = null;
   /**
    * MS45 state, volatile so a write on one thread is seen by others; binFileName keeps its value
    * when resetCache runs.
    */
   public static volatile Ms45Ident activeKey = null;
   public static volatile Ms45Tune activeDme = null;
   public static volatile String binFileName = "ms45.bin";
   public static byte[] cachedBytes = null;
   public static Integer cachedId = null;

   /**
    * Passes null, so only the three read fields change: the name stays as it was and TuneUtil is
    * not touched.
    */
   public static void clearRead() {
      setCurrentRead(null, currentName);
   }

   /**
    * Drops the active MS45 tune and the cached bytes and id, but keeps binFileName.
    */
   public static void resetCache() {
      String fileName = binFileName;
      activeDme = null;
      binFileName = fileName;
      cachedBytes = null;
      cachedId = null;
   }

   /**
    * Builds one summary line, for example "LABEL PROG · Tune 24K · tune NAME · CHECKSUMS · maps
    * for ID". The program part is left out when it is null, and "read only" replaces the maps part
    * when getTuneId() is null.
    */
   public static String describeRead(Ms41Ecu f) {
      String label = f.label;
      String program = f.program;
      String programPart = "";
      if (program != null) {
         programPart = " " + program;
      }

      String size = f.is256K ? "Full 256K" : "Tune 24K";
      String tuneName = f.tuneName;
      String checksums = f.summarizeChecksums();
      String maps;
      if (f.getTuneId() != null) {
         maps = "maps for " + f.tuneId;
      } else {
         maps = "read only";
      }

      return label + programPart + " · " + size + " · tune " + tuneName + " · " + checksums + " · " + maps;
   }

   /**
    * The status line depends only on whether the parameter block passes
    * BlockChecksum.isValidBlock. An empty software id is shown as "no id", and the analysis note
    * gets its own line only when it is non-empty.
    */
   public static String describeDme(Ms45Tune f) {
      DmeIdentity identity = FlashHelpers.analyzeImage(f.data);
      String note = identity.note;
      BigInteger modulus = BlockChecksum.modulus;
      String status = "signature OK ✔";
      if (!BlockChecksum.isValidBlock(f.getParameterBlock())) {
         status = "checksum / signature out of date (fixed on save / flash)";
      }

      String description = f.describe();
      String softwareId = f.softwareId;
      String idText = softwareId;
      if (softwareId.length() == 0) {
         idText = "no id";
      }

      String label = identity.label;
      String noteText = note.length() > 0 ? "\n" + note : "";
      return description + " · " + idText + " · " + label + "\n" + status + noteText;
   }

   /**
    * Checks the name suffixes first, so a read named with _INCOMPLETE or _BADREAD gets its own
    * message without being parsed. Any other ReadFailure suffix gets the generic mismatch message.
    * Only an unmarked read that has been modified is parsed again. A null result means the read
    * may be edited.
    */
   public static String checksumProblem(Ms41Ecu f, String name) {
      if (StringsKt.endsWith(name, "_INCOMPLETE", false)) {
         return "This read is INCOMPLETE: parts of it couldn't be read off the DME and are just FF. It can't be edited. Read the car again.";
      } else if (StringsKt.endsWith(name, "_BADREAD", false)) {
         return "This read is BAD: the DME gave different bytes for the same place. It can't be edited. Read the car again.";
      } else if (ReadFailure.suffixOf(name) != null) {
         return "This read's checksums don't match what's in it, so it can't be edited. Read the car again.";
      } else {
         if (f.modified) {
            Object tuneIds = Ms41Ecu.validTuneIds;
            byte[] data = f.image;
            // The check parses a copy, so nothing the new Ms41Ecu does to its array reaches
            // f.data.
            byte[] copy = Arrays.copyOf(data, data.length);
            // re-parse a copy of the edited bytes to see whether its checksums still hold
            if (!(new Ms41Ecu(copy, null)).getBadChecksumNames().isEmpty()) {
               return "This read's checksums don't match what's in it, so it can't be edited. Read the car again.";
            }
         }

         return null;
      }
   }

   /**
    * Builds a map-file label such as "MS451_ABC_1024K" for MS45_1, family "ABC" and a full image,
    * or "116K" when the image is not full. The result is null when there is no map family or for
    * any other variant.
    */
   public static String variantLabel(Ms45Tune f) {
      String family = f.mapFamily;
      if (family != null) {
         Ms45Variant variant = f.variant;
         String prefix;
         switch (variant) {
            case MS45_1:
               prefix = "MS451_";
               break;
            case MS45_0:
               prefix = "MS450_";
               break;
            default:
               return null;
         }

         return prefix + family + "_" + (f.isFull() ? "1024K" : "116K");
      } else {
         return null;
      }
   }

   /**
    * Names starting with "MS41" are shown as they are, "MSS54" has a fixed label, and any other
    * type is shown as the car model followed by the type in brackets.
    */
   public static String displayType(String type) {
      String label;
      if (StringsKt.startsWith(type, "MS41", false)) {
         label = type;
      } else if (type.equals("MSS54")) {
         label = "M3 (MSS54)";
      } else {
         label = TuneFileInspector.carModelFor(type) + " (" + type + ")";
      }

      return label;
   }

   public static String betaMessage(String type, String name) {
      return name + " for the " + displayType(type) + " is new and still being tested, so it needs a key with beta access.";
   }

   public static String ewsUnavailableMessage(String type) {
      return "EWS status isn't available for the " + displayType(type) + " yet.";
   }

   public static String unknownDmeMessage(String dmeName) {
      return "FlashBench doesn't know this DME, so " + dmeName + " wasn't run. Only its ID was read.\n\nTap Connect on the Read tab first.";
   }

   /**
    * Lays out the page in dp: a header 86 dp tall, the graph, then the channel table 14 dp below
    * it, with a 42 dp footer. Every height is multiplied by density and then by scale, so density
    * cancels out and the bitmap height is ceil(total dp × 1920 / 760). For example, 3 stacked
    * channels give 86 + 400 + 134 + 14 + 42 = 676 dp, which becomes 1708 px.
    */
   public static Bitmap renderLog(Context contextObj, PullSummary data) {
      double rangeStep = data.rangeStep;
      int background = FileSharer.backgroundColor;
      int count = data.count;
      long duration = data.startTime;
      float density = contextObj.getResources().getDisplayMetrics().density;
      List samples = data.samples;
      int size = samples.size();
      // 720 dp of content inside 20 dp margins on both sides of the 760 dp page.
      float contentWidth = 760.0F - 2 * 20.0F;
      boolean stacked = data.complete;
      float graphHeight;
      // Stacked mode gives each channel 80 dp plus 50, kept between 400 and 1300 dp. So 3 channels
      // give 290, which is raised to 400, and 20 channels give 1650, which is cut to 1300.
      if (stacked && size > 0) {
         graphHeight = RangesKt.coerceIn(size * 80.0F + 50.0F, 400.0F, 1300.0F);
      } else {
         graphHeight = 410.0F;
      }

      float tableHeight;
      // Each row is 30 dp, plus a 34 dp header row and 10 dp padding, so 3 channels give 134 dp.
      if (size == 0) {
         tableHeight = 0.0F;
      } else {
         tableHeight = size * 30.0F + 34.0F + 10.0F;
      }

      float graphBottom = 86.0F + graphHeight;
      // the picture is laid out 760 dp wide and scaled to a 1920 px wide bitmap
      float scale = 1920 / (760.0F * density);
      int height = (int) (float) Math.ceil((graphBottom + (size > 0 ? tableHeight + 14.0F : 0.0F) + 42.0F) * density * scale);
      Bitmap bitmap = Bitmap.createBitmap(1920, height < 1 ? 1 : height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(FileSharer.backgroundColor);
      // Everything after this point is drawn in density pixels, and the canvas scale turns them
      // into bitmap pixels.
      canvas.scale(scale, scale);
      LogGraphView graph = new LogGraphView(contextObj);
      graph.setTimes(data.times, rangeStep);
      graph.setTraces(samples);
      long[] frameTimes = data.frameTimes;
      if (frameTimes != null) {
         graph.setCompareData(frameTimes, new ActionFunction(2, data), data.totalDistance);
      }

      graph.setStacked(stacked);
      graph.setMarkers(data.warnings);
      graph.setViewRange(data.rangeStart, data.rangeEnd);
      // Sets the cursor at rangeStep, which is also the time step given to setTimes.
      graph.moveCursor(rangeStep, false);
      float graphWidthPx = contentWidth * density;
      // Rounding a NaN width would give a meaningless size, so the method stops here instead.
      if (Float.isNaN(graphWidthPx)) {
         throw new IllegalArgumentException("Cannot round NaN value.");
      }

      int graphWidth = Math.round(graphWidthPx);
      float graphHeightPx = graphHeight * density;
      if (Float.isNaN(graphHeightPx)) {
         throw new IllegalArgumentException("Cannot round NaN value.");
      }

      int graphHeightRounded = Math.round(graphHeightPx);
      // Both measure specs use EXACTLY mode, so the off-screen view takes exactly this size in
      // pixels before it is laid out and drawn.
      graph.measure(View.MeasureSpec.makeMeasureSpec(graphWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(graphHeightRounded, 1073741824));
      graph.layout(0, 0, graphWidth, graphHeightRounded);
      TextPaint paint = new TextPaint(1);
      int surface = ThemeColors2.surface;
      boolean zoomedIn = graph.getZoomedIn();
      double span = graph.getViewEnd() - graph.getViewStart();
      double rate;
      // Samples per second, taking the duration as milliseconds; for example, 500 samples over
      // 10000 gives 50 Hz. A duration of zero or less gives 0 so there is no division by zero.
      if (duration > 0L) {
         rate = count * 1000.0 / duration;
      } else {
         rate = 0.0;
      }

      String range;
      if (!zoomedIn) {
         range = "Whole log, " + TuneUtil.formatTime(duration, true);
      } else {
         String from = TuneUtil.formatTime(graph.getViewStart(), true);
         String to = TuneUtil.formatTime(graph.getViewEnd(), true);
         String seconds = String.format(Locale.US, "%.1f", span / 1000.0);
         String total = TuneUtil.formatTime(duration, true);
         range = from + " to " + to + " (" + seconds + " s) of " + total;
      }

      // The cursor time is shown only when there are channels and the cursor lies inside the
      // visible window.
      String cursorText = size > 0 && graph.getCursor() >= graph.getViewStart() && graph.getCursor() <= graph.getViewEnd()
            ? "  ·  cursor at " + TuneUtil.formatTime(graph.getCursor(), true) : "";
      // The title is limited to 570 dp so it stays clear of the date, which is right-aligned at
      // 740 dp.
      drawText(paint, canvas, density, data.label, 20.0F, 44.0F, 21.0F, ThemeColors2.textPrimary, GaugeFonts.titleFont, contentWidth - 150.0F, 512);
      Locale locale = Locale.US;
      String date = (new SimpleDateFormat("MMM d, yyyy", locale)).format(new Date());
      int secondary = ThemeColors2.textSecondary;
      Typeface labelFont = GaugeFonts.labelFont;
      Paint.Align right = Paint.Align.RIGHT;
      drawText(paint, canvas, density, date, 740.0F, 42.0F, 12.0F, secondary, labelFont, 0.0F, 1024);
      drawText(paint, canvas, density,
            range + cursorText + "  ·  " + count + " samples, " + String.format(locale, "%.0f", rate) + " Hz  ·  "
            + (stacked ? "stacked" : "overlay"), 20.0F, 67.0F, 13.0F, secondary, GaugeFonts.labelFont, contentWidth, 512);
      // The translate moves the graph's own origin to 20,86 dp, and the restore brings back the
      // page coordinates for the table below.
      canvas.save();
      float left = 20.0F * density;
      canvas.translate(left, 86.0F * density);
      graph.draw(canvas);
      canvas.restore();
      // A mutable holder so that drawLabel reads the same table top, and so the footer can later
      // be moved below the table.
      Ref.FloatRef tableTop = new Ref.FloatRef();
      tableTop.element = graphBottom + 14.0F;
      if (size > 0) {
         Paint panelPaint = new Paint(1);
         panelPaint.setColor(FileSharer.accentColor);
         float top = tableTop.element;
         // The panel runs from the 20 dp margin to 740 dp and is as tall as the table.
         RectF panel = new RectF(left, top * density, 740.0F * density, (top + tableHeight) * density);
         float fourteenDp = 14.0F * density;
         canvas.drawRoundRect(panel, fourteenDp, fourteenDp, panelPaint);
         // Column headers sit at the same x positions as the right-aligned values in each row.
         drawLabel(paint, canvas, tableTop, density, "Channel", 36.0F, Paint.Align.LEFT);
         drawLabel(paint, canvas, tableTop, density, "At cursor", 448.0F, right);
         drawLabel(paint, canvas, tableTop, density, "Min", 540.0F, right);
         drawLabel(paint, canvas, tableTop, density, "Max", 632.0F, right);
         drawLabel(paint, canvas, tableTop, density, "Avg", 724.0F, right);
         // drawLabel leaves the letter spacing at 0.08, so it is reset to 0 here before the rows
         // are drawn.
         paint.setLetterSpacing(0.0F);
         float rowY = tableTop.element + 34.0F;

         // Each row is 30 dp tall and starts with a divider line at least 1 px thick, then a
         // colour swatch, then the name and the values.
         for (ChannelSeries series : (List<ChannelSeries>) samples) {
            panelPaint.setColor(ThemeColors2.outlineStrong);
            float rowLeft = 36.0F * density;
            float rowTop = rowY * density;
            canvas.drawRect(rowLeft, rowTop, 724.0F * density, Math.max(1.0F, 0.6F * density) + rowTop, panelPaint);
            panelPaint.setColor(series.color);
            float nextRowY = rowY + 30.0F;
            RectF swatch = new RectF(rowLeft, (rowY + 7.0F) * density, 39.0F * density, (nextRowY - 7.0F) * density);
            float swatchRadius = 1.5F * density;
            canvas.drawRoundRect(swatch, swatchRadius, swatchRadius, panelPaint);
            paint.setTextSize(fourteenDp);
            paint.setTypeface(GaugeFonts.labelFont);
            // The channel name is cut to 290 dp so it does not reach the value columns.
            String name = TextUtils.ellipsize(series.label, paint, 290.0F * density, TextUtils.TruncateAt.END).toString();
            float baseline = rowY + 20.0F;
            drawText(paint, canvas, density, name, 48.0F, baseline, 14.0F, ThemeColors2.textPrimary, GaugeFonts.labelFont, 0.0F, 1536);
            if (!StringsKt.isBlank(series.detail)) {
               paint.setTextSize(fourteenDp);
               paint.setTypeface(GaugeFonts.labelFont);
               // The detail text starts 7 dp after the end of the name, measured at the 14 dp size
               // the name was drawn in, and converted back to dp.
               drawText(paint, canvas, density, series.detail, paint.measureText(name) / density + 48.0F + 7.0F, baseline, 11.5F,
                     ThemeColors2.textSecondary, GaugeFonts.labelFont, 0.0F, 1536);
            }

            // min, max and avg of the visible part of the trace
            float[] stats = graph.visibleStats(series, graph.times, 0.0);
            // Takes the value at the cursor from the graph, so it matches the time shown in the
            // header.
            String atCursor = series.format(graph.valueAtTime(series, graph.getCursor()));
            int color = series.color;
            Typeface accentFont = GaugeFonts.accentFont;
            Paint.Align rowAlign = Paint.Align.RIGHT;
            drawText(paint, canvas, density, atCursor, 448.0F, rowY + 20.5F, 15.0F, color, accentFont, 0.0F, 1024);
            String min = series.format(stats[0]);
            int rowSecondary = ThemeColors2.textSecondary;
            drawText(paint, canvas, density, min, 540.0F, baseline, 13.5F, rowSecondary, GaugeFonts.boldFont, 0.0F, 1024);
            drawText(paint, canvas, density, series.format(stats[1]), 632.0F, baseline, 13.5F, rowSecondary, GaugeFonts.boldFont, 0.0F, 1024);
            drawText(paint, canvas, density, series.format(stats[2]), 724.0F, baseline, 13.5F, rowSecondary, GaugeFonts.boldFont, 0.0F, 1024);
            rowY = nextRowY;
         }

         // Moves the footer line below the table; with no channels it stays 14 dp below the graph.
         tableTop.element += tableHeight;
      }

      String footnote = size > 0 ? "Min, max and avg are for the part of the log in the picture."
            : "No channels on the graph.";
      float footnoteY = tableTop.element + 26.0F;
      int footerColor = ThemeColors2.textSecondary;
      drawText(paint, canvas, density, footnote, 22.0F, footnoteY, 11.5F, footerColor, GaugeFonts.valueFont, 0.0F, 1536);
      float brandY = tableTop.element + 26.0F;
      Typeface brandFont = GaugeFonts.labelFont;
      Paint.Align brandAlign = Paint.Align.RIGHT;
      drawText(paint, canvas, density, "Made with FlashBench", 738.0F, brandY, 11.5F, footerColor, brandFont, 0.0F, 1024);
      return bitmap;
   }

   /**
    * Draws an uppercase column header 22 dp below the shared table top, in small widely spaced
    * title type. The letter spacing is left on the paint when it returns.
    */
   public static final void drawLabel(TextPaint paint, Canvas canvas, Ref.FloatRef tableTop, float density, String text, float x, Paint.Align align) {
      int surface = ThemeColors2.surface;
      paint.setTextSize(10.5F * density);
      paint.setColor(ThemeColors2.textSecondary);
      paint.setTypeface(GaugeFonts.titleFont);
      paint.setTextAlign(align);
      paint.setLetterSpacing(0.08F);
      String upper = text.toUpperCase(Locale.ROOT);
      canvas.drawText(upper, x * density, (tableTop.element + 22.0F) * density, paint);
   }

   /**
    * Replaces characters that are not allowed in file names, and control characters, with "_", and
    * turns runs of whitespace into single spaces. It then trims the ends, removes trailing dots
    * and keeps at most 80 characters. For example, " a/b:c.. " becomes "a_b_c". A result that is
    * blank becomes "log".
    */
   public static String sanitizeFileName(String name) {
      Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
      String cleaned = pattern.matcher(name).replaceAll("_");
      pattern = Pattern.compile("\\s+");
      cleaned = pattern.matcher(cleaned).replaceAll(" ");
      String trimmed = StringsKt.trimEnd(StringsKt.trim((CharSequence) cleaned).toString(), '.');
      cleaned = trimmed.length() > 80 ? trimmed.substring(0, 80) : trimmed;
      if (StringsKt.isBlank(cleaned)) {
         cleaned = "log";
      }

      return cleaned;
   }

   // flags: 512 draws left aligned (else right aligned), 1024 turns ellipsizing off
   public static void drawText(TextPaint paint, Canvas canvas, float density, String text, float x, float y, float textSize, int color, Typeface typeface, float maxWidth, int flags) {
      Paint.Align align = Paint.Align.RIGHT;
      if ((flags & 512) != 0) {
         align = Paint.Align.LEFT;
      }

      if ((flags & 1024) != 0) {
         maxWidth = 0.0F;
      }

      // Every text setting is written on each call, because the same paint is shared by all
      // drawText and drawLabel calls.
      paint.setTextSize(textSize * density);
      paint.setColor(color);
      paint.setTypeface(typeface);
      paint.setTextAlign(align);
      paint.setLetterSpacing(0.0F);
      String shown;
      if (maxWidth > 0.0F) {
         shown = TextUtils.ellipsize(text, paint, maxWidth * density, TextUtils.TruncateAt.END).toString();
      } else {
         shown = text;
      }

      canvas.drawText(shown, x * density, y * density, paint);
   }
}
