/*
 * A single function object in which kind picks one of twenty-nine numbered mappings or a default.
 * Together they cover file type tests, a log-file detector, line filters, key tests, quoted and
 * escaped JSON fragments, hex formatting of bytes and a few consumers that return
 * kotlin.Unit.INSTANCE. b casts its argument to the type the chosen kind expects and returns a
 * Boolean, a String, the value itself or Unit. Kind 2 is the only kind that reads a file, and it
 * creates a kind 3 instance to pick out a header line.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.LabeledBytes;
import com.zalrelia.core.ParameterGroup;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.TunerProLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class FilterPredicate implements p.l_2 {
   public final int kind;

   public FilterPredicate(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object b(Object value) {
      switch(this.kind) {
      case 0: {
         File file = (File)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "it");
         return file.isFile();
      }
      case 1: {
         File file = (File)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "it");
         return file.isDirectory();
      }
      case 2: {
         File file = (File)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "f");
         String name = file.getName();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
         // A true result from w.o.v on the name settles the question at once. Only names failing
         // that test go on to the CSV content check.
         if(w.o.v(name, ".xdl", true)) {
            return true;
         } else {
            // a .csv counts as a log when it comes from TunerPro or has a time column in its header
            if(TextHelper.nameEndsWith(file, "getName(...)", ".csv", true) && file.length() > 200L) {
               // Files of 200 bytes or less never get here. At most one read of 4096 bytes is
               // examined, so a marker beyond those bytes is missed.
               try {
                  FileInputStream stream = new FileInputStream(file);
                  String head;
                  try {
                     byte[] buffer = new byte[4096];
                     int read = stream.read(buffer);
                     // A read that returns -1 at end of stream, or 0, gives an empty head instead
                     // of a String built with a negative length.
                     head = read <= 0 ? "" : new String(buffer, 0, read, w.a_2.e);
                  } catch (Throwable t) {
                     // The stream is closed with the cause attached before the error is rethrown.
                     // If that cause is an Exception, the outer catch turns it into a false
                     // result.
                     TuneUtil.closeFinally(stream, t);
                     throw t;
                  }
                  stream.close();

                  String text = w.g_2.j0(w.g_2.Q(head, "\u00ef\u00bb\u00bf"), '\ufeff');
                  if(w.o.A(text, "TunerPro", false)) {
                     return true;
                  }

                  e.x lines = w.g_2.O(text);
                  FilterPredicate contentLines = new FilterPredicate(3);
                  // The candidate header is what v.g_2.p yields from the lines filtered through
                  // kind 3. A null result skips the pattern test.
                  String header = (String) v.g_2.p(new v.c_2(lines, true, contentLines));
                  if(header != null) {
                     // The pattern needs time, timestamp or zeit as a whole word, either at the
                     // start of the header or after a comma, semicolon, tab or quote, with
                     // optional spaces before it. So "zeit;rpm" matches, while "runtime,rpm" does
                     // not, because the character before "time" is "n".
                     Pattern pattern = Pattern.compile("(^|[,;\\t\"])\\s*(time|timestamp|zeit)\\b", 66);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                     if(pattern.matcher(header).find()) {
                        return true;
                     }
                  }
               } catch (Exception ignored) {
                  // an unreadable file is not taken for a log
               }
            }

            return false;
         }
      }
      case 3: {
         String line = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
         // Kind 2 uses this filter to choose its header line.
         return !w.o.A(w.g_2.i0(line).toString(), "#", false) && !w.g_2.M(line);
      }
      case 4: {
         File file = (File)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "it");
         String name = file.getName();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
         return name;
      }
      case 5: {
         MainActivity activity = (MainActivity)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "m");
         activity.showPage(3);
         MainActivity.showLogPicker(activity, (String)null, (String)null, new ValueHandler(activity, 0), 13);
         return kotlin.Unit.INSTANCE;
      }
      case 6: {
         DialogConfig host = (DialogConfig)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "it");
         // areEqual tolerates a null id and just returns false, so no exception is thrown for a
         // DialogConfig without an id.
         return kotlin.jvm.internal.Intrinsics.areEqual(host.id, "key");
      }
      case 7: {
         MainActivity activity = (MainActivity)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "it");
         activity.scheduleCheck();
         return kotlin.Unit.INSTANCE;
      }
      case 8: {
         LabeledBytes item = (LabeledBytes)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "it");
         // Builds the label followed by the formatted byte count in parentheses.
         return TextHelper.concatFour(item.label, " (", MainActivity.formatSize(item.bytes.length), ")");
      }
      case 9:
         ((Boolean)value).booleanValue();
         return kotlin.Unit.INSTANCE;
      case 10: {
         File file = (File)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "it");
         return file.isFile();
      }
      case 11: {
         Exception error = (Exception)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "it");
         return kotlin.Unit.INSTANCE;
      }
      case 12:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter((MainActivity)value, "it");
         return kotlin.Unit.INSTANCE;
      case 13:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter((MainActivity)value, "it");
         return kotlin.Unit.INSTANCE;
      case 14: {
         String key = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "it");
         // Kinds 14 to 16 each test one group of keys. A key checked with equals, such as "iga",
         // counts only as that exact string, while the others go through w.o.A.
         return key.equals("iga") || w.o.A(key, "knk", false) || w.o.A(key, "ign", false);
      }
      case 15: {
         String key = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "it");
         return key.equals("ti") || w.o.A(key, "inj", false) || key.equals("crlc") || key.equals("af") || w.o.A(key, "lam", false);
      }
      case 16: {
         String key = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "it");
         return w.o.A(key, "cam", false) || w.o.A(key, "ivvt", false) || key.equals("vanos") || key.equals("vo");
      }
      case 17: {
         d.b_2 pair = (d.b_2)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "<destruct>");
         // Produces "a":"b" from the pair. Only the value is escaped, so the key must already be
         // safe to place inside JSON quotes.
         return TextHelper.appendFourStrings("\"", (String)pair.a, "\":\"", TunerProLog.escapeJson((String)pair.b), "\"");
      }
      case 18: {
         String text = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
         return TextHelper.appendTwoStrings("\"", TunerProLog.escapeJson(text), "\"");
      }
      case 19: {
         ParameterGroup group = (ParameterGroup)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "it");
         return group.groupTitle;
      }
      case 20:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String)value, "it");
         return kotlin.Unit.INSTANCE;
      case 21: {
         // Masking with 255 prints a negative byte as its unsigned value: byte -1 becomes 255 and
         // formats as "FF", not a sign-extended "FFFFFFFF".
         Object[] args = new Object[]{((Byte)value).byteValue() & 255};
         return String.format("%02X", Arrays.copyOf(args, 1));
      }
      case 22: {
         w.d_2 match = (w.d_2)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(match, "it");
         return match.b();
      }
      case 23:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String)value, "it");
         return kotlin.Unit.INSTANCE;
      case 24: {
         Object[] args = new Object[1];
         Byte octet = (Byte)value;
         args[0] = octet;
         octet.byteValue();
         // Unlike kinds 21 and 25, the Byte is not masked and the digits are lowercase. Formatter
         // still treats a negative Byte as unsigned within 8 bits, so -1 prints as "ff".
         return String.format("%02x", Arrays.copyOf(args, 1));
      }
      case 25: {
         Object[] args = new Object[]{((Byte)value).byteValue() & 255};
         return String.format("%02X", Arrays.copyOf(args, 1));
      }
      case 26: {
         String text = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
         return w.g_2.j0(text, '\ufeff');
      }
      case 27: {
         String line = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
         // Gives the same result as kind 3; only the order of the two checks differs.
         return !w.g_2.M(line) && !w.o.A(w.g_2.i0(line).toString(), "#", false);
      }
      case 28: {
         String line = (String)value;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
         return !w.g_2.M(line);
      }
      default: {
         // Any kind not listed above ends up here and needs a Double. Unboxing a null throws
         // before anything is returned.
         Double number = (Double)value;
         number.doubleValue();
         return number;
      }
      }
   }
}
