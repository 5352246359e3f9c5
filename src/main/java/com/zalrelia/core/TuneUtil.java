package com.zalrelia.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

    /**
     * MSS54 DME address of offset in a region: the CPU bit (8 for CPU 2) and the region nibble
     * form the top address nibble, e.g. CPU 2 CAL offset 0x10 is 0xA00010.
     */
    public static int buildAddress(boolean cpu2, Mss54.Region region, int offset) {
        if (offset < 0 || offset >= region.getLen()) {
            throw new IllegalArgumentException(String.format("offset 0x%X outside %s", offset, region));
        }
        return ((((cpu2 ? 8 : 0) | region.getNibble()) << 20)) + offset;
    }

    /**
     * The MSS54 identity read live. CPU 1's calibration holds the software id record at 0x3FB8
     * (three copies of a 2113XX00 id, as in a read image); it names the type. The identity is
     * confirmed when each CPU's calibration starts with its own header byte (1 for CPU 1, 2 for
     * CPU 2). Null when no id record answers.
     */
    public static LiveDetection readMss54Identity(DmeReader reader, p.l_2 log) throws InterruptedException {
        int at = buildAddress(false, Mss54.Region.CAL, 0x3FB8);
        byte[] record = DmeReader.readBlockDefaults(reader, at, 48, 0, 12);
        if (record == null) {
            log.b(String.format("MSS54 check: no software ID at 0x%06X", at));
            return null;
        }
        String id = new String(record, 0, 16, StandardCharsets.ISO_8859_1);
        if (!id.equals(new String(record, 16, 16, StandardCharsets.ISO_8859_1))
                || !id.equals(new String(record, 32, 16, StandardCharsets.ISO_8859_1))) {
            log.b(String.format("MSS54 check: no software ID written three times at 0x%06X", at));
            return null;
        }
        String family = ContentLookup.mssFamilyFor(id);
        if (family == null) {
            log.b("MSS54 check: '" + id.trim() + "' isn't an MSS54 software ID");
            return null;
        }
        String type = family.equals("MSS54") ? "MSS54" : "MSS54HP";
        byte[] head1 = DmeReader.readBlockDefaults(reader, buildAddress(false, Mss54.Region.CAL, 0), 1, 0, 12);
        byte[] head2 = DmeReader.readBlockDefaults(reader, buildAddress(true, Mss54.Region.CAL, 0), 1, 0, 12);
        boolean agrees = head1 != null && head1[0] == 1 && head2 != null && head2[0] == 2;
        String evidence = family + " software ID " + id + " (written three times) in CPU 1's calibration"
                + (agrees ? ", both calibration headers match"
                : head1 == null || head2 == null ? ", but a calibration header didn't answer"
                : ", but the calibration headers don't match their CPUs");
        log.b("MSS54 check: ".concat(evidence));
        return new LiveDetection(type, agrees, evidence, id);
    }

    /** A gauge view of the given style showing spec, as the style picker previews it. */
    public static com.zalrelia.ui.BaseGaugeView createGauge(android.content.Context ctx, com.zalrelia.ui.GaugeStyle style, com.zalrelia.ui.GaugeSpec spec) {
        com.zalrelia.ui.BaseGaugeView view;
        switch (com.zalrelia.ui.GaugeStyleOrdinals.$SwitchMap$com$zalrelia$ui$GaugeStyle[style.ordinal()]) {
            case 1:
                view = new com.zalrelia.ui.GaugeView3(ctx);
                break;
            case 2:
                view = new com.zalrelia.ui.BarGaugeView(ctx);
                break;
            case 3:
                view = new com.zalrelia.ui.RangeGaugeView(ctx);
                break;
            case 4:
                view = new com.zalrelia.ui.HistoryGraphView(ctx);
                break;
            case 5:
                view = new com.zalrelia.ui.ArcGaugeView(ctx);
                break;
            case 6:
                view = new com.zalrelia.ui.GaugeView2(ctx);
                break;
            case 7:
                view = new com.zalrelia.ui.SegmentedGaugeView(ctx);
                break;
            case 8:
                view = new com.zalrelia.ui.ScaleGauge(ctx);
                break;
            case 9:
                view = new com.zalrelia.ui.BigNumberGaugeView(ctx);
                break;
            case 10:
                view = new com.zalrelia.ui.MiniGaugeView(ctx);
                break;
            default:
                throw new IllegalArgumentException("No gauge view for " + style);
        }
        view.setSpec(spec);
        return view;
    }

    /** Why an MS42 won't be flashed at this battery voltage: it needs 9 to 16 V. */
    public static String batteryMessage(double volts) {
        if (volts > 16.0) {
            return String.format("Battery is at %.2f V, above the 16 V the MS42 allows for flashing. Turn off the charger's boost / fast mode and try again.\n\n(Advanced: the safety override can skip this check.)", volts);
        }
        return String.format("Battery is at %.2f V, below the 9 V the MS42 needs for flashing. Hook up a charger and try again.\n\n(Advanced: the safety override can skip this check.)", volts);
    }

    /**
     * One line on a loaded M3 tune: family and software, size, checksums, and whether maps exist
     * for it, e.g. "MSS54 2801 · Full 512K · 6 of 6 checksums OK".
     */
    public static String describeTune(MssImage tune) {
        return tune.variant + " " + tune.readId() + " · " + tune.describe() + " · " + tune.checksumSummary()
                + (tune.getKnownId() != null ? "" : " · no maps for this software");
    }

    /**
     * DME address of the version record the DME checks a tune by: the tune's software id, 64
     * bytes into the tune (0x48040 on the MS42, 0x70040 on the MS43).
     */
    public static int versionAddress(DmeFamily family) {
        switch (family) {
            case MS42:
                return FlashProfile.ms42Layout.totalSize + 64;
            case MS43:
                return FlashProfile.ms43Layout.totalSize + 64;
            default:
                throw new IllegalArgumentException("No version record on an " + family);
        }
    }

    /**
     * The version in a record read at {@link #versionAddress}: the 8-character name of the
     * software id ("ca" and the software number) followed by its program version, the last two
     * characters of the number, e.g. "ca430069.DAT" gives "ca43006969" and "ca0110c6.DAT"
     * "ca0110C6C6". Null when the record doesn't start with such an id.
     */
    public static String decodeVersion(byte[] record) {
        if (record == null || record.length < 8) {
            return null;
        }
        String text = new String(record, 0, Math.min(record.length, 12), StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher matcher = java.util.regex.Pattern
                .compile("ca(43[0-9X][0-9A-Z]{3}|01[0-9A-Za-z]{4})").matcher(text);
        if (!matcher.lookingAt()) {
            return null;
        }
        String number = matcher.group(1).toUpperCase(Locale.ROOT);
        return "ca" + number + number.substring(4);
    }

    /** True when both versions name the same software and program version (their first 10 characters). */
    public static boolean sameVersion(String dmeVersion, String tuneVersion) {
        if (dmeVersion == null || tuneVersion == null || dmeVersion.length() < 10 || tuneVersion.length() < 10) {
            return false;
        }
        return dmeVersion.substring(0, 10).equalsIgnoreCase(tuneVersion.substring(0, 10));
    }

    /** The tune's version, read where the DME checks it ({@link #versionAddress}), or null. */
    public static String tuneVersion(TuneData2 tune) {
        DmeFamily family = tune.descriptor.family;
        if (family != DmeFamily.MS42 && family != DmeFamily.MS43) {
            return null;
        }
        Integer offset = tune.toOffset(versionAddress(family));
        if (offset == null) {
            return null;
        }
        byte[] data = tune.data;
        return decodeVersion(java.util.Arrays.copyOfRange(data, offset, Math.min(data.length, offset + 36)));
    }

    /**
     * Before a FULL flash: the file's program part must be the software its tune is for. MS42: the
     * program number at 0x50036 must be the tune's 0110xx. MS43: the calibration monitor layout
     * the program part lists (header at 458158) must be the one known for the tune's software.
     * Returns the problem to show, or null.
     */
    public static String programCheck(TuneData2 tune) {
        if (tune.layout != TuneFile.Layout.FULL_512K) {
            return "A FULL flash needs a 512K file: this one holds no program part.";
        }
        if (tune instanceof Ms42TuneFile) {
            Ms42TuneFile ms42 = (Ms42TuneFile) tune;
            String program = new String(ms42.data, 0x50036, 6, StandardCharsets.ISO_8859_1);
            if (!Ms42TuneFile.programNumberPattern.matches(program)) {
                return "This file's program part has no MS42 program number where the DME keeps it (0x50036), so VaneWorks can't confirm the program goes with the tune. A FULL flash is blocked: use Partial (tune only), or a good 512K file.";
            }
            if (!program.equals(ms42.calId)) {
                return "This file's program part is MS42 " + program + ", but its tune is for " + (ms42.calId != null ? ms42.calId : "other software") + ". A FULL flash would put a program and a tune that don't go together on the car, and the DME would refuse the tune. Use a 512K file whose program and tune match, or Partial (tune only).";
            }
            return null;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("43[0-9X]\\d{3}").matcher(tune.getVersion());
        if (!matcher.find()) {
            return null;
        }
        String software = matcher.group();
        MonitorSpec known = (MonitorSpec) ((java.util.Map) Checksums.firmwareTable).get(software);
        if (known == null || tune.toOffset(458158) == null) {
            return null;
        }
        ChecksumResult listed = Checksums.getCalibrationMonitor(tune);
        if (listed == null || listed.ranges.equals(known.ranges)) {
            return null;
        }
        return "This file's program part isn't the " + software + " program its tune is for: it checks the tune over " + rangeText(listed.ranges) + ", where " + software + " checks " + rangeText(known.ranges) + ". A FULL flash would put a program and a tune that don't go together on the car. Use a 512K file whose program and tune match, or Partial (tune only).";
    }

    /** Address ranges as "0x712C6-0x71316 and 0x7EB94-0x7EE16". */
    private static String rangeText(List ranges) {
        StringBuilder text = new StringBuilder();
        for (Object o : ranges) {
            t.b_2 range = (t.b_2) o;
            if (text.length() > 0) {
                text.append(" and ");
            }
            text.append(String.format(Locale.US, "0x%05X-0x%05X", range.a, range.b));
        }
        return text.toString();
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

    /** Copies the stream to its end into out and returns the number of bytes; both stay open. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(chunk)) >= 0) {
            out.write(chunk, 0, read);
            total += read;
        }
        return total;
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

    private static Double rowValue(java.util.Map row, String... keys) {
        for (String key : keys) {
            Object v = row.get(key);
            if (v instanceof Number && !Double.isNaN(((Number) v).doubleValue())) {
                return ((Number) v).doubleValue();
            }
        }
        return null;
    }

    /**
     * The full-throttle pulls of a log: the pedal at 78 % or more (the throttle at 75 % when the log
     * has no pedal, the revs climbing at 400 rpm/s or more when it has neither) for at least a
     * second while the revs climb. Each pull is cut into gear segments at the gear channel's changes,
     * or where the revs drop for a shift, and carries the extremes of AFR, knock, intake air,
     * timing, boost and speed.
     */
    public static java.util.ArrayList findPulls(long[] times, List rows) {
        int n = Math.min(times.length, rows.size());
        PullFinder.Source source = PullFinder.Source.RPM;
        for (int i = 0; i < n; i++) {
            java.util.Map row = (java.util.Map) rows.get(i);
            if (rowValue(row, "PVS", "S_P96") != null) {
                source = PullFinder.Source.PEDAL;
                break;
            }
            if (rowValue(row, "TPS", "S_P13") != null) {
                source = PullFinder.Source.THROTTLE;
            }
        }
        boolean[] on = new boolean[n];
        for (int i = 0; i < n; i++) {
            java.util.Map row = (java.util.Map) rows.get(i);
            switch (source) {
                case PEDAL: {
                    Double v = rowValue(row, "PVS", "S_P96");
                    on[i] = v != null && v >= 78.0;
                    break;
                }
                case THROTTLE: {
                    Double v = rowValue(row, "TPS", "S_P13");
                    on[i] = v != null && v >= 75.0;
                    break;
                }
                default: {
                    Double r = rowValue(row, "N", "S_P8");
                    Double prev = i > 0 ? rowValue((java.util.Map) rows.get(i - 1), "N", "S_P8") : null;
                    long dt = i > 0 ? times[i] - times[i - 1] : 0L;
                    on[i] = r != null && prev != null && dt > 0L && (r - prev) * 1000.0 / dt >= 400.0;
                }
            }
        }
        java.util.ArrayList result = new java.util.ArrayList();
        int i = 0;
        while (i < n) {
            if (!on[i]) {
                i++;
                continue;
            }
            int first = i;
            while (i + 1 < n && on[i + 1]) i++;
            int last = i;
            i++;
            if (times[last] - times[first] < 1000L) continue;
            Double rpmFrom = null;
            Double rpmTo = null;
            for (int k = first; k <= last; k++) {
                Double r = rowValue((java.util.Map) rows.get(k), "N", "S_P8");
                if (r != null) {
                    if (rpmFrom == null) rpmFrom = r;
                    rpmTo = r;
                }
            }
            if (rpmFrom == null) continue;
            double rpmMin = Double.MAX_VALUE;
            double rpmMax = -Double.MAX_VALUE;
            for (int k = first; k <= last; k++) {
                Double r = rowValue((java.util.Map) rows.get(k), "N", "S_P8");
                if (r != null) {
                    rpmMin = Math.min(rpmMin, r);
                    rpmMax = Math.max(rpmMax, r);
                }
            }
            if (rpmMax - rpmMin < 500.0) continue;
            result.add(buildPullRecord(source, times, rows, first, last, rpmFrom, rpmTo));
        }
        return result;
    }

    private static PullRecord buildPullRecord(PullFinder.Source source, long[] times, List rows, int first, int last,
            Double rpmFrom, Double rpmTo) {
        java.util.ArrayList segments = new java.util.ArrayList();
        int segStart = first;
        Double prevRpm = null;
        Double prevGear = null;
        Double afrMin = null, afrMax = null, knockMax = null, iatMax = null, timingMin = null, timingMax = null,
                boost = null, speedMax = null;
        for (int k = first; k <= last; k++) {
            java.util.Map row = (java.util.Map) rows.get(k);
            Double r = rowValue(row, "N", "S_P8");
            Double gear = rowValue(row, "GEARC", "GEAR");
            boolean shift = k > segStart && (gear != null && prevGear != null && Math.round(gear) != Math.round(prevGear)
                    || gear == null && r != null && prevRpm != null && prevRpm - r > 300.0);
            if (shift) {
                segments.add(buildSegment(times, rows, segStart, k - 1));
                segStart = k;
            }
            if (r != null) prevRpm = r;
            if (gear != null) prevGear = gear;
            Double afr = rowValue(row, "AFR");
            if (afr != null) {
                afrMin = afrMin == null ? afr : Math.min(afrMin, afr);
                afrMax = afrMax == null ? afr : Math.max(afrMax, afr);
            }
            Double knock = rowValue(row, "KNKMIN", "IGAKNKAVG");
            if (knock != null) {
                knockMax = knockMax == null ? -knock : Math.max(knockMax, -knock);
            }
            Double iat = rowValue(row, "TIA", "S_P11");
            if (iat != null) iatMax = iatMax == null ? iat : Math.max(iatMax, iat);
            Double timing = rowValue(row, "IGAAVG");
            if (timing != null) {
                timingMin = timingMin == null ? timing : Math.min(timingMin, timing);
                timingMax = timingMax == null ? timing : Math.max(timingMax, timing);
            }
            Double b = rowValue(row, "BOOST");
            if (b != null) boost = boost == null ? b : Math.max(boost, b);
            Double kmh = rowValue(row, "VS", "S_P9");
            if (kmh == null) {
                Double mph = rowValue(row, "VS_MPH");
                kmh = mph == null ? null : mph * 1.609344;
            }
            if (kmh != null) speedMax = speedMax == null ? kmh : Math.max(speedMax, kmh);
        }
        segments.add(buildSegment(times, rows, segStart, last));
        return new PullRecord(source, times[first], times[last], segments, rpmFrom, rpmTo, afrMin, afrMax, knockMax, iatMax,
                timingMin, timingMax, boost, speedMax);
    }

    private static Segment buildSegment(long[] times, List rows, int first, int last) {
        Double startSpeed = null;
        Double endSpeed = null;
        java.util.HashMap<Long, Integer> gearVotes = new java.util.HashMap<>();
        for (int k = first; k <= last; k++) {
            java.util.Map row = (java.util.Map) rows.get(k);
            Double kmh = rowValue(row, "VS", "S_P9");
            if (kmh != null) {
                if (startSpeed == null) startSpeed = kmh;
                endSpeed = kmh;
            }
            Double gear = rowValue(row, "GEARC", "GEAR");
            if (gear != null && gear >= 1.0) {
                gearVotes.merge(Math.round(gear), 1, Integer::sum);
            }
        }
        Integer gear = null;
        int votes = 0;
        for (java.util.Map.Entry<Long, Integer> e : gearVotes.entrySet()) {
            if (e.getValue() > votes) {
                votes = e.getValue();
                gear = e.getKey().intValue();
            }
        }
        return new Segment(times[first], times[last], startSpeed, endSpeed, gear);
    }

    /** The level of a value against its watch and bad limits; OK when the value is unknown. */
    public static PullFinder.Level toPullLevel(Double value, double watch, double bad) {
        if (value == null) return PullFinder.Level.OK;
        if (value > bad) return PullFinder.Level.BAD;
        if (value > watch) return PullFinder.Level.WATCH;
        return PullFinder.Level.OK;
    }

    /** The worst of a pull's AFR, knock and intake-air levels. */
    public static PullFinder.Level worstPullLevel(PullRecord pull) {
        PullFinder.Level[] levels = {toPullLevel(pull.afrMax, 12.5, 13.0), toPullLevel(pull.knockMax, 1.5, 3.0),
                toPullLevel(pull.iatMax, 60.0, 71.0)};
        PullFinder.Level worst = PullFinder.Level.OK;
        for (PullFinder.Level level : levels) {
            if (level.ordinal() > worst.ordinal()) worst = level;
        }
        return worst;
    }

    /**
     * The element at array index {@code index} of the image as a number: {@code sizeBytes} bytes,
     * low byte first when lsbFirst, signed or unsigned, or an IEEE float of 4 or 8 bytes.
     */
    public static double readAsDouble(DataSource t, Integer index, XdfData data) {
        byte[] bytes = t.getBytes();
        int size = data.sizeBytes();
        long raw = 0;
        for (int i = 0; i < size; i++) {
            int b = bytes[index + (data.lsbFirst ? size - 1 - i : i)] & 0xFF;
            raw = (raw << 8) | b;
        }
        if (data.floatingPoint) {
            return size >= 8 ? Double.longBitsToDouble(raw) : Float.intBitsToFloat((int) raw);
        }
        if (data.signed && size < 8) {
            long sign = 1L << (size * 8 - 1);
            raw = (raw ^ sign) - sign;
        }
        return raw;
    }

    /**
     * Writes {@code value} (in the equation's units) to the element at array index {@code index}:
     * the equation is inverted, rounded to a whole raw number (floats are kept as they are) and
     * held within what the element can store.
     */
    public static void writeValue(DataSource t, int index, XdfData data, DmeSession equation, double value,
            java.util.Map vars) {
        double rawValue = equation.invert(value, vars);
        int size = data.sizeBytes();
        long raw;
        if (data.floatingPoint) {
            raw = size >= 8 ? Double.doubleToLongBits(rawValue) : Float.floatToIntBits((float) rawValue) & 0xFFFFFFFFL;
        } else {
            int bits = Math.min(size * 8, 63);
            long min = data.signed ? -(1L << (bits - 1)) : 0;
            long max = data.signed ? (1L << (bits - 1)) - 1 : (1L << bits) - 1;
            raw = Math.max(min, Math.min(max, Math.round(rawValue)));
        }
        byte[] bytes = t.getBytes();
        for (int i = 0; i < size; i++) {
            int shift = 8 * (data.lsbFirst ? i : size - 1 - i);
            bytes[index + i] = (byte) (raw >>> shift);
        }
    }

    /**
     * Reads a TunerPro XDF definition (XML): the header's base offset, region size and categories,
     * then every XDFCONSTANT, XDFTABLE and XDFFLAG with their EMBEDDEDDATA, axes and MATH.
     */
    public static XdfFile parseXdf(String text) {
        org.w3c.dom.Element root;
        try {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            // Outside entities and DTDs read as empty, so a definition loads no other file.
            builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new java.io.StringReader("")));
            root = builder
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(
                            text.startsWith("\uFEFF") ? text.substring(1) : text))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a readable XDF: " + e.getMessage(), e);
        }
        org.w3c.dom.Element header = xdfChild(root, "XDFHEADER");
        String title = header != null ? xdfText(header, "deftitle") : null;
        String name = header != null ? xdfText(header, "description") : null;
        int offset = 0;
        boolean subtract = false;
        int region = 0;
        int defaultBits = 8;
        java.util.Map<Integer, String> categoryNames = new java.util.HashMap<>();
        if (header != null) {
            org.w3c.dom.Element base = xdfChild(header, "BASEOFFSET");
            if (base != null) {
                offset = xdfInt(base.getAttribute("offset"), 0);
                subtract = xdfInt(base.getAttribute("subtract"), 0) != 0;
            }
            org.w3c.dom.Element regionElement = xdfChild(header, "REGION");
            if (regionElement != null) {
                region = xdfInt(regionElement.getAttribute("size"), 0);
            }
            org.w3c.dom.Element defaults = xdfChild(header, "DEFAULTS");
            if (defaults != null) {
                defaultBits = xdfInt(defaults.getAttribute("datasizeinbits"), 8);
            }
            for (org.w3c.dom.Element category : xdfChildren(header, "CATEGORY")) {
                categoryNames.put(xdfInt(category.getAttribute("index"), 0), category.getAttribute("name"));
            }
        }
        java.util.ArrayList<XdfConstant> constants = new java.util.ArrayList<>();
        java.util.ArrayList<GridModel> tables = new java.util.ArrayList<>();
        java.util.ArrayList<XdfFlag> flags = new java.util.ArrayList<>();
        for (org.w3c.dom.Element element : xdfChildren(root, null)) {
            String tag = element.getTagName();
            int id = xdfInt(element.getAttribute("uniqueid"), 0);
            String itemTitle = xdfText(element, "title");
            String description = xdfText(element, "description");
            java.util.ArrayList categories = xdfCategories(element, categoryNames);
            if (tag.equals("XDFCONSTANT")) {
                String units = xdfText(element, "units");
                Double min = xdfDouble(xdfText(element, "rangelow"));
                Double max = xdfDouble(xdfText(element, "rangehigh"));
                constants.add(new XdfConstant(id, itemTitle != null ? itemTitle : "", description,
                        categories, units != null ? units : "", xdfInt(xdfText(element, "decimalpl"), 2), min, max,
                        xdfData(xdfChild(element, "EMBEDDEDDATA"), defaultBits), xdfMath(element)));
            } else if (tag.equals("XDFTABLE")) {
                XdfAxis x = null;
                XdfAxis y = null;
                org.w3c.dom.Element z = null;
                for (org.w3c.dom.Element axis : xdfChildren(element, "XDFAXIS")) {
                    String axisId = axis.getAttribute("id");
                    if (axisId.equals("z")) {
                        z = axis;
                    } else if (axisId.equals("x")) {
                        x = xdfAxis(axis, defaultBits);
                    } else if (axisId.equals("y")) {
                        y = xdfAxis(axis, defaultBits);
                    }
                }
                if (z == null) continue;
                String units = xdfText(z, "units");
                Double min = xdfDouble(xdfText(z, "min"));
                Double max = xdfDouble(xdfText(z, "max"));
                tables.add(new GridModel(id, itemTitle != null ? itemTitle : "", description, categories,
                        units != null ? units : "", xdfInt(xdfText(z, "decimalpl"), 2), min, max,
                        xdfData(xdfChild(z, "EMBEDDEDDATA"), defaultBits), xdfMath(z), x, y));
            } else if (tag.equals("XDFFLAG")) {
                flags.add(new XdfFlag(id, itemTitle != null ? itemTitle : "", description, categories,
                        xdfData(xdfChild(element, "EMBEDDEDDATA"), defaultBits), xdfInt(xdfText(element, "mask"), 1)));
            }
        }
        return new XdfFile(title != null ? title : "", name, new XdfBaseOffset(offset, subtract), region,
                new java.util.LinkedHashMap<>(), constants, tables, flags, new java.util.ArrayList<>());
    }

    private static XdfAxis xdfAxis(org.w3c.dom.Element axis, int defaultBits) {
        org.w3c.dom.Element embedded = xdfChild(axis, "EMBEDDEDDATA");
        XdfData data = embedded != null ? xdfData(embedded, defaultBits) : null;
        java.util.ArrayList<String> labels = new java.util.ArrayList<>();
        for (org.w3c.dom.Element label : xdfChildren(axis, "LABEL")) {
            labels.add(label.getAttribute("value"));
        }
        Integer linkId = null;
        org.w3c.dom.Element embedInfo = xdfChild(axis, "embedinfo");
        if (embedInfo != null && !embedInfo.getAttribute("linkobjid").isEmpty()) {
            linkId = xdfInt(embedInfo.getAttribute("linkobjid"), 0);
        }
        String units = xdfText(axis, "units");
        String decimals = xdfText(axis, "decimalpl");
        return new XdfAxis(axis.getAttribute("id"), data, xdfInt(xdfText(axis, "indexcount"), labels.size()),
                units != null ? units : "", decimals != null ? Integer.valueOf(xdfInt(decimals, 2)) : null, labels,
                linkId, xdfMath(axis));
    }

    /** EMBEDDEDDATA: address, element size, counts, strides and the type flags (1 signed, 2 LSB first, 4 column major, 0x10000 float). */
    private static XdfData xdfData(org.w3c.dom.Element embedded, int defaultBits) {
        if (embedded == null) {
            return new XdfData(null, defaultBits, null, null, 0, 0, false, false, false, false);
        }
        String address = embedded.getAttribute("mmedaddress");
        int typeFlags = xdfInt(embedded.getAttribute("mmedtypeflags"), 0);
        String rows = embedded.getAttribute("mmedrowcount");
        String cols = embedded.getAttribute("mmedcolcount");
        return new XdfData(address.isEmpty() ? null : Integer.valueOf(xdfInt(address, 0)),
                xdfInt(embedded.getAttribute("mmedelementsizebits"), defaultBits),
                rows.isEmpty() ? null : Integer.valueOf(xdfInt(rows, 1)),
                cols.isEmpty() ? null : Integer.valueOf(xdfInt(cols, 1)),
                xdfInt(embedded.getAttribute("mmedmajorstridebits"), 0),
                xdfInt(embedded.getAttribute("mmedminorstridebits"), 0),
                (typeFlags & 4) != 0, (typeFlags & 1) != 0, (typeFlags & 2) != 0, (typeFlags & 0x10000) != 0);
    }

    /** MATH: the equation in X, with its linked VARs as variable id to constant id. */
    private static DmeSession xdfMath(org.w3c.dom.Element parent) {
        org.w3c.dom.Element math = xdfChild(parent, "MATH");
        java.util.LinkedHashMap<String, Integer> links = new java.util.LinkedHashMap<>();
        if (math == null) {
            return new DmeSession("X", links);
        }
        for (org.w3c.dom.Element var : xdfChildren(math, "VAR")) {
            if (var.getAttribute("type").equalsIgnoreCase("link")) {
                links.put(var.getAttribute("id"), xdfInt(var.getAttribute("linkid"), 0));
            }
        }
        String equation = math.getAttribute("equation");
        return new DmeSession(equation.trim().isEmpty() ? "X" : equation, links);
    }

    private static java.util.ArrayList xdfCategories(org.w3c.dom.Element element, java.util.Map<Integer, String> names) {
        java.util.ArrayList<String> categories = new java.util.ArrayList<>();
        for (org.w3c.dom.Element member : xdfChildren(element, "CATEGORYMEM")) {
            // CATEGORYMEM numbers categories from 1; the header's CATEGORY indexes start at 0.
            int number = xdfInt(member.getAttribute("category"), 0);
            String name = names.get(number - 1);
            categories.add(name != null ? name : String.valueOf(number));
        }
        return categories;
    }

    private static org.w3c.dom.Element xdfChild(org.w3c.dom.Element parent, String tag) {
        java.util.List<org.w3c.dom.Element> found = xdfChildren(parent, tag);
        return found.isEmpty() ? null : found.get(0);
    }

    private static java.util.List<org.w3c.dom.Element> xdfChildren(org.w3c.dom.Element parent, String tag) {
        java.util.ArrayList<org.w3c.dom.Element> out = new java.util.ArrayList<>();
        org.w3c.dom.NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            org.w3c.dom.Node node = nodes.item(i);
            if (node instanceof org.w3c.dom.Element && (tag == null || ((org.w3c.dom.Element) node).getTagName().equalsIgnoreCase(tag))) {
                out.add((org.w3c.dom.Element) node);
            }
        }
        return out;
    }

    private static String xdfText(org.w3c.dom.Element parent, String tag) {
        org.w3c.dom.Element child = xdfChild(parent, tag);
        return child != null ? child.getTextContent().trim() : null;
    }

    /** A decimal or 0x hexadecimal integer; the fallback when missing or unreadable. */
    private static int xdfInt(String value, int fallback) {
        if (value == null) return fallback;
        String v = value.trim();
        try {
            if (v.startsWith("0x") || v.startsWith("0X")) {
                return (int) Long.parseLong(v.substring(2), 16);
            }
            return v.isEmpty() ? fallback : (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Double xdfDouble(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The math channels saved under "graphMath" ({"next": n, "list": [{"n", "name", "unit", "f"}]})
     * as a pair of the next free number and the MathDef list. No text, or text that isn't such
     * JSON, gives 1 and an empty list; a missing "next" is one past the highest number.
     */
    public static d.b_2 parseGraphMath(String json) {
        java.util.ArrayList defs = new java.util.ArrayList();
        int next = 1;
        if (json == null || json.trim().isEmpty()) {
            return new d.b_2(next, defs);
        }
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            org.json.JSONArray list = o.optJSONArray("list");
            int highest = 0;
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    org.json.JSONObject m = list.getJSONObject(i);
                    int id = m.getInt("n");
                    highest = Math.max(highest, id);
                    defs.add(new MathDef(m.optString("name", ""), id, m.optString("unit", ""), m.optString("f", "")));
                }
            }
            next = o.has("next") ? o.getInt("next") : highest + 1;
        } catch (org.json.JSONException e) {
            return new d.b_2(1, new java.util.ArrayList());
        }
        return new d.b_2(next, defs);
    }

    /**
     * A dyno sheet drawn off screen as a picture: a Reading set up by render (which gets the
     * Reading) and drawn at the sheet's full 1600 x 1000 size.
     */
    public static android.graphics.Bitmap renderToBitmap(android.content.Context context, p.l_2 render) {
        com.zalrelia.ui.Reading sheet = new com.zalrelia.ui.Reading(context);
        render.b(sheet);
        sheet.measure(android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 1600, 1000);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1600, 1000, android.graphics.Bitmap.Config.ARGB_8888);
        sheet.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * A tune-port table map (tuneport/ms43_<cal>_430069.json): {"name", "ecu" (the target
     * software), "protocol", "tables": [{"name", "a", "b", "len", "x", "y", "evidence"}],
     * "refused": [{"name", "a", "len", "reason"}], "blocks": [{"name", "address", "length"}]}.
     * Addresses are 64K tune offsets, "a" in the old software and "b" in the new. Bad JSON throws.
     */
    public static EcuProfile parseCalibrationMap(String json) throws org.json.JSONException {
        org.json.JSONObject o = new org.json.JSONObject(json);
        java.util.ArrayList rows = new java.util.ArrayList();
        org.json.JSONArray tables = o.getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++) {
            org.json.JSONObject t = tables.getJSONObject(i);
            rows.add(new ScanRow(t.getString("name"), t.getInt("a"), t.getInt("b"), t.getInt("len"),
                    t.getString("x"), t.getString("y"), t.optString("evidence", "")));
        }
        java.util.ArrayList refusals = new java.util.ArrayList();
        org.json.JSONArray refused = o.optJSONArray("refused");
        if (refused != null) {
            for (int i = 0; i < refused.length(); i++) {
                org.json.JSONObject r = refused.getJSONObject(i);
                refusals.add(new Refusal(r.getInt("a"), r.getInt("len"), r.getString("name"), r.getString("reason")));
            }
        }
        java.util.ArrayList blocks = new java.util.ArrayList();
        org.json.JSONArray blockList = o.optJSONArray("blocks");
        if (blockList != null) {
            for (int i = 0; i < blockList.length(); i++) {
                org.json.JSONObject b = blockList.getJSONObject(i);
                blocks.add(new BlockItem(b.getInt("address"), b.getInt("length"), b.getString("name")));
            }
        }
        return new EcuProfile(o.optString("name", ""), o.getString("ecu"), o.optInt("protocol", 0), rows, refusals, blocks);
    }

    /**
     * A tune file as the kind ContentLookup finds it to be: MS42 in its own layout, anything else in
     * the generic (MS43) layout; a length that doesn't fit throws with the reason.
     */
    public static TuneData2 openTuneFile(byte[] data) {
        return ContentLookup.describeTuneFile(data).family == DmeFamily.MS42 ? new Ms42TuneFile(data) : new TuneData2(data);
    }
}
