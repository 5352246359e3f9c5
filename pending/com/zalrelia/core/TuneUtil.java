package com.zalrelia.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.functions.Function1;

/** Shared helpers (one-element collections, closing, comparing, number and time text) and the loaded MSS54 tune. */
public final class TuneUtil {
    /** The MSS54 image opened or read last; null when none. */
    public static MssImage loadedTune = null;
    /** File name of {@link #loadedTune}. */
    public static String defaultText = "mss54.bin";
    /** Writable copy of the loaded tune's bytes, kept apart so edits leave the image unchanged. */
    public static byte[] buffer = null;
    // loadedName, label, selected and note are written like defaultText, defaultText, loadedTune
    // and buffer: a new read drops the tune and its copy but keeps the name.
    public static String loadedName = "mss54.bin";
    public static String label = "mss54.bin";
    public static MssImage selected = null;
    public static byte[] note = null;
    /** File name of the loaded M3 tune. */
    public static String m3FileName = "";

    private TuneUtil() {
    }

    /** The stock-logging channels: one per catalog sensor, under its "S_" id. */
    public static java.util.ArrayList buildSensorList() {
        java.util.ArrayList list = new java.util.ArrayList(Owner.sensors.size());
        for (Sensor sensor : Owner.sensors) {
            list.add(new Channel("S_" + sensor.id, sensor.title, sensor.group, sensor.unit, sensor.min, sensor.max, sensor.decimals, null, null, null, false, 0));
        }
        return list;
    }

    public static <T> List<T> singleList(T item) {
        return CloseUtils.singleList(item);
    }

    public static <T> List<T> singletonList(T item) {
        return CloseUtils.singleList(item);
    }

    public static <T> List<T> listOf(T item) {
        return CloseUtils.listOf(item);
    }

    public static <T> Set<T> singleSet(T item) {
        return CloseUtils.singleSet(item);
    }

    public static <T> Set<T> setOfOne(T item) {
        return CloseUtils.singleSet(item);
    }

    /**
     * Closes the stream after its block; a failure to close is added to the block's own failure.
     * Same as CloseUtils.closeFinally, but only IOException can escape.
     */
    public static void closeFinally(Closeable resource, Throwable cause) throws IOException {
        if (resource == null) return;
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    /** Compares two values of which either may be null; null sorts first. */
    @SuppressWarnings("unchecked")
    public static int compareNullable(Comparable<?> a, Comparable<?> b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** Orders by the first selector's value, ties by the second's (each may give null, which sorts first). */
    public static <T> Comparator<T> createGroup(Function1<? super T, ?> first, Function1<? super T, ?> second) {
        return (a, b) -> {
            int result = compareNullable((Comparable<?>) first.invoke(a), (Comparable<?>) first.invoke(b));
            return result != 0 ? result
                    : compareNullable((Comparable<?>) second.invoke(a), (Comparable<?>) second.invoke(b));
        };
    }

    public static <E extends Enum<E>> k.a_2<E> entriesOf(E[] values) {
        return CloseUtils.enumEntriesOf(values);
    }

    /** Reads the stream to its end; the stream stays open. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, in.available()));
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) >= 0) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    /** UTF-8 text of the bytes; malformed input becomes U+FFFD. */
    public static String decodeUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes value into out with exactly decimals (0 to 9) digits after a '.', rounded half up,
     * and returns the number of chars written; the rest of out is left as it was. Zero is never
     * signed ("-0.0" becomes "0.0"); NaN and infinities give "--". It allocates nothing for
     * values below 1e18, so gauges can call it on every frame.
     */
    public static int formatFixed(char[] out, double value, int decimals) {
        int places = Math.max(0, Math.min(decimals, 9));
        long scale = (long) Math.pow(10, places);
        double magnitude = Math.abs(value) * scale;
        if (Double.isNaN(value) || Double.isInfinite(value) || magnitude >= 1e18) {
            String text = Double.isNaN(value) || Double.isInfinite(value)
                    ? "--" : String.format(Locale.US, "%." + places + "f", value);
            int count = Math.min(text.length(), out.length);
            text.getChars(0, count, out, 0);
            return count;
        }
        long scaled = Math.round(magnitude);
        int n = 0;
        if (value < 0 && scaled != 0) out[n++] = '-';
        // Whole part: digits come out last first, then are reversed in place.
        int start = n;
        long whole = scaled / scale;
        do {
            out[n++] = (char) ('0' + whole % 10);
            whole /= 10;
        } while (whole > 0);
        for (int i = start, j = n - 1; i < j; i++, j--) {
            char c = out[i];
            out[i] = out[j];
            out[j] = c;
        }
        if (places > 0) {
            out[n++] = '.';
            long fraction = scaled % scale;
            for (int i = n + places - 1; i >= n; i--) {
                out[i] = (char) ('0' + fraction % 10);
                fraction /= 10;
            }
            n += places;
        }
        return n;
    }

    /** formatFixed as a String, e.g. (14.765, 0) gives "15" and (-0.04, 1) gives "0.0". */
    public static String formatFixedString(double value, int decimals) {
        // Room for the widest text: about 0.3 decimal digits per bit of the binary exponent.
        char[] buf = new char[Math.max(32, Math.getExponent(value) / 3 + 24)];
        return new String(buf, 0, formatFixed(buf, value, decimals));
    }

    /**
     * Log time in milliseconds as "m:ss", or with fine as "m:ss.t" (tenths), e.g. 83450 gives
     * "1:23" and "1:23.5". Minutes are not folded into hours; negative times count as 0.
     */
    public static String formatTime(double ms, boolean fine) {
        long units = Math.round(Math.max(0.0, ms) / (fine ? 100.0 : 1000.0));
        long seconds = fine ? units / 10 : units;
        String text = seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
        return fine ? text + "." + units % 10 : text;
    }

    /**
     * The smallest 1, 2, 2.5 or 5 times a power of ten that divides range into at most count
     * steps, e.g. (8000, 9) gives 1000; 1 for an empty or non-finite range.
     */
    public static double niceTick(double range, int count) {
        double raw = range / Math.max(1, count);
        if (!(raw > 0) || Double.isInfinite(raw)) return 1.0;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double m = raw / pow - 1e-9;  // the slack keeps float error off the next mantissa
        return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 2.5 ? 2.5 : m <= 5 ? 5 : 10) * pow;
    }

    /** Decimals needed to show multiples of step exactly (at most 6): 250 gives 0, 0.5 gives 1, 0.25 gives 2. */
    public static int decimalPlaces(double step) {
        double s = Math.abs(step);
        if (!(s > 0) || Double.isInfinite(s)) return 0;
        for (int places = 0; places < 6; places++) {
            double scaled = s * Math.pow(10, places);
            if (scaled >= 0.5 && Math.abs(scaled - Math.rint(scaled)) < 1e-6 * scaled) return places;
        }
        return 6;
    }

    /** The number with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st. */
    public static String ordinalSuffix(int n) {
        int tens = Math.abs(n) % 100, ones = Math.abs(n) % 10;
        String suffix = tens >= 11 && tens <= 13 ? "th" : ones == 1 ? "st" : ones == 2 ? "nd" : ones == 3 ? "rd" : "th";
        return n + suffix;
    }

    /**
     * The last value start + k * step reached without passing end (Kotlin's progression last
     * element), so a loop from start by step can stop on it: (0, 9, 2) gives 8.
     */
    public static int alignToStep(int start, int end, int step) {
        if (step > 0) return start >= end ? end : end - Math.floorMod(Math.floorMod(end, step) - Math.floorMod(start, step), step);
        if (step < 0) return start <= end ? end : end + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(end, -step), -step);
        throw new IllegalArgumentException("Step is zero.");
    }
    /** The gauge theme saved by GaugeTheme.encode() ("name|glow|face|needle|readout", hex ARGB); null when it doesn't parse. */
    public static com.zalrelia.ui.GaugeTheme parseColorScheme(String value) {
        if (value == null) return null;
        String[] parts = value.split("\\|");
        if (parts.length != 5) return null;
        try {
            return new com.zalrelia.ui.GaugeTheme(parts[0], (int) Long.parseLong(parts[1], 16), (int) Long.parseLong(parts[2], 16),
                    (int) Long.parseLong(parts[3], 16), (int) Long.parseLong(parts[4], 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
