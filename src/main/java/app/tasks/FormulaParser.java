/*
 * Parses formula text over named channels into a tree of ArrayEvaluator nodes, and in two other
 * modes polls DME live values over a Link or bins samples into an x/y grid of RunningStats. The
 * constructor picks the mode, and the four shared fields mean different things in each; methods of
 * one mode cast the fields to that mode's types. Parsing is recursive descent: parseComparison
 * calls parseAdditive, then parseProduct, then parsePrimary, which re-enters parseComparison for
 * brackets and function arguments, with pos as the shared cursor. Every parse error goes through
 * fail as a MathError whose position text is 1-based. Status reads go through readStatusBlock,
 * with pos counting completed reads to schedule the slow blocks.
 */
package app.tasks;

import com.zalrelia.core.ArrayEvaluator;
import com.zalrelia.core.CloseUtils;
import com.zalrelia.core.ConstantValueArray;
import com.zalrelia.core.CurveCombiner;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.FormulaFunction;
import com.zalrelia.core.KwpReply;
import com.zalrelia.core.Link;
import com.zalrelia.core.LogChannels;
import com.zalrelia.core.M3Telemetry;
import com.zalrelia.core.MathError;
import com.zalrelia.core.NamedFormula;
import com.zalrelia.core.NamedTable;
import com.zalrelia.core.NegatingCurve;
import com.zalrelia.core.RunningStats;
import com.zalrelia.core.StatusLive$Kind;
import com.zalrelia.core.TaggedList;
import com.zalrelia.core.TimestampDeltas;
import com.zalrelia.pages.SliderSpec;
import chars.MathUtils;
import collections.Collections2;
import errors.UnmatchedCaseException;
import text.DoubleParser;
import text.PathUtils;
import text.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Formula parser over named channels. The same class also reads DME status blocks and
 * bins samples into an x/y grid; the shared fields hold different things per constructor.
 */
public final class FormulaParser {

    // ===== Parser internals =====

    /** Formula text, the link to the DME, or the grid's x values. */
    public final Object input;
    /** Known channels, the DME kind, or the grid's y values. */
    public final Object context;
    /** Channel ids used by the formula, the held slow-block values, or the grid cells. */
    public final Object state;
    /** Read position in the formula, status read counter, or sample count. */
    public int pos;

    /**
     * Formula mode: pos starts at 0, and state is an insertion-ordered set that parsePrimary fills
     * with each channel id in order of first use, with no duplicates.
     */
    public FormulaParser(String source, ArrayList channels) {
        input = source;
        context = channels;
        state = new LinkedHashSet<>();
    }

    /**
     * Stores its arguments directly in the shared fields; state holds the second array itself, not
     * a copy.
     */
    public FormulaParser(String name, int pos, byte[] first, byte[] second) {
        this.input = name;
        this.pos = pos;
        this.context = first;
        state = second;
    }

    /**
     * Status mode: pos starts at 0, so the first read skips the slow blocks, and the held map
     * stays empty until the first slow refresh.
     */
    public FormulaParser(Link link, StatusLive$Kind kind, SliderSpec spec) {
        this.input = link;
        this.context = kind;
        state = new HashMap<>();
    }

    /** Starts status polling: the read counter goes back to the first slot of the slow-block schedule. */
    public void start() {
        pos = 0;
    }

    /**
     * Grid mode: an empty x or y list is replaced by a one-element list holding 0.0, so the grid
     * is always at least 1x1 and any sample finds a cell.
     */
    public FormulaParser(List xs, List ys) {
        Double zero = 0.0;
        input = xs.isEmpty() ? CloseUtils.singleList(zero) : xs;
        if (ys.isEmpty()) {
            ys = CloseUtils.singleList(zero);
        }
        this.context = ys;
        // Rows follow the y values and columns the x values, so a cell is addressed as
        // grid[yIndex][xIndex], which recordSample relies on.
        int rows = ys.size();
        RunningStats[][] grid = new RunningStats[rows][];
        for (int row = 0; row < rows; row++) {
            int cols = ((List) input).size();
            RunningStats[] line = new RunningStats[cols];
            for (int col = 0; col < cols; col++) {
                RunningStats cell = new RunningStats();
                // NaN marks a cell with no samples yet; recordSample tests for it so that the
                // first sample sets min and max.
                cell.min = Double.NaN;
                cell.max = Double.NaN;
                cell.sumsq = Double.NaN;
                line[col] = cell;
            }
            grid[row] = line;
        }
        state = grid;
    }

    /**
     * Positions in messages are 1-based: index 0 gives "at character 1".
     */
    public static String atCharacter(int index) {
        return "at character " + (index + 1);
    }

    /**
     * Same 1-based position without "at", used inside the parenthesised positions of argument
     * errors.
     */
    public static String characterAt(int index) {
        return "character " + (index + 1);
    }

    /** Value of a node made only of numbers, negation and operators; null otherwise. */
    public static Double evaluateConstant(ArrayEvaluator node) {
        // Folds constants recursively; any channel, function or dt leaf returns null. For example,
        // -(2*3) is a NegatingCurve over a "*" combiner, so 2 and 3 give 6 and the result is -6.0.
        if (node instanceof ConstantValueArray) {
            return ((ConstantValueArray) node).value;
        }
        if (node instanceof NegatingCurve) {
            Number number = evaluateConstant(((NegatingCurve) node).inner);
            if (number != null) {
                return -number.doubleValue();
            }
        } else if (node instanceof CurveCombiner) {
            CurveCombiner combiner = (CurveCombiner) node;
            Double left = evaluateConstant(combiner.left);
            Double right = evaluateConstant(combiner.right);
            if (left != null && right != null) {
                // The operator string stored in the combiner selects the arithmetic or comparison
                // applied by CsvLogParser.evalOperator.
                return CsvLogParser.evalOperator(combiner.formula, left, right);
            }
        }
        return null;
    }

    /**
     * Always throws, so the throw null after each call is never reached; it only lets callers end
     * a branch without a value.
     */
    public static void fail(String what) {
        throw new MathError(what);
    }

    public static final void checkArgCount(ArrayList<ArrayEvaluator> args, FormulaParser parser, String name,
            int at, int min, int max, String what) {
        // Both bounds are inclusive. For example, abs with two arguments at index 4 gives "abs(
        // needs one value, it got 2 (character 5)".
        if (args.size() < min || args.size() > max) {
            fail(name + "( needs " + what + ", it got " + args.size() + " (" + characterAt(at) + ")");
            throw null;
        }
    }

    public static final int checkWholeNumber(FormulaParser parser, String name, int at, ArrayEvaluator arg,
            int min, int max, String what) {
        Double v = evaluateConstant(arg);
        // The argument must fold to a constant. NaN fails because it never equals its floor, 2.5
        // fails the floor test, and 2*5 passes as 10.
        if (v == null || v.doubleValue() != Math.floor(v)
                || v < min || v > max) {
            fail("In " + name + "(...) the " + what + " has to be a whole number from " + min
                    + " to " + max + " (" + characterAt(at) + ")");
            throw null;
        }
        // The cast is exact because the value is whole and lies within the int bounds min and max.
        return (int) v.doubleValue();
    }

    // ===== Expression grammar (addition/multiplication level) =====

    public ArrayEvaluator parseAdditive() {
        // Left-associative: 1-2-3 becomes (1-2)-3. Operands come from parseProduct, so 1+2*3
        // groups as 1+(2*3). Both '-' and the Unicode minus sign U+2212 give subtraction.
        ArrayEvaluator lhs = parseProduct();
        while (true) {
            Character c = peekChar();
            if (c != null && c == '+') { pos++; lhs = new CurveCombiner("+", lhs, parseProduct()); }
            else if ((c != null && c == '-') || (c != null && c == '−')) { pos++; lhs = new CurveCombiner("-", lhs, parseProduct()); }
            else return lhs;
        }
    }

    /** Adds one sample to the grid cell nearest to (x, y); non-finite input is skipped. */
    public void recordSample(double iatC, double conc, double bright) {
        // Math.abs(v) <= Double.MAX_VALUE is false for NaN and both infinities, so such a sample
        // changes no cell and no count.
        if (Math.abs(iatC) <= Double.MAX_VALUE
                && Math.abs(conc) <= Double.MAX_VALUE
                && Math.abs(bright) <= Double.MAX_VALUE) {
            // The y value picks the row from the y list and the x value picks the column from the
            // x list, matching the grid layout built by the constructor.
            Number s = FlashHelpers.nearestIndex((List) context, conc);
            Number b = FlashHelpers.nearestIndex((List) input, iatC);
            RunningStats cell = ((RunningStats[][]) state)[s.intValue()][b.intValue()];
            cell.count++;
            cell.sum += bright;
            if (Double.isNaN(cell.min) || bright < cell.min) cell.min = bright;
            if (Double.isNaN(cell.max) || bright > cell.max) cell.max = bright;
            // The sum of squares stays NaN until the first sample, which starts it from 0.0;
            // afterwards it accumulates bright squared.
            cell.sumsq = (Double.isNaN(cell.sumsq) ? 0.0 : cell.sumsq) + bright * bright;
            // pos counts only accepted samples, since skipped ones never reach this line.
            pos++;
        }
    }

    /** Sends a status read for the given ids and returns the reply payload. */
    public byte[] readStatusBlock(int minLength, int[] localIds) throws IOException {
        // localIds is copied, so nothing buildFrame does can change the caller's array.
        byte[] frame = ((Link) input).writeBlock(800L, FlashHelpers.buildFrame(18, Arrays.copyOf(localIds, localIds.length)));
        KwpReply reply = FlashHelpers.parseFrame(frame);
        // An unparseable frame is reported with its raw bytes in hex.
        if (reply == null) throw new IOException("Bad status reply: " + FlashHelpers.toHexString(frame));
        byte[] data = reply.data;
        // The payload is returned only when isBusy() holds; otherwise the reply status goes into
        // the message as two hex digits.
        if (!reply.isBusy()) {
            throw new IOException(String.format("The DME said %02X to its status read", reply.status));
        }
        if (data.length < minLength) {
            throw new IOException("Short status reply (" + data.length + " bytes)");
        }
        return data;
    }

    public ArrayEvaluator parseComparison() {
        // Comparisons bind loosest and chain left to right: 1<2<3 becomes (1<2)<3, with the first
        // result used as a value.
        ArrayEvaluator lhs = parseAdditive();
        while (true) {
            skipSpaces();
            String op = null;
            // Longer tokens are tried first so that ">=" is not taken as ">" followed by "=". A
            // lone "=" is read as "==" only after "==" has failed to match.
            if (accept(">=") || accept("≥")) op = ">=";
            else if (accept("<=") || accept("≤")) op = "<=";
            else if (accept("==")) op = "==";
            else if (accept("!=") || accept("≠") || accept("<>")) op = "!=";
            else if (accept(">")) op = ">";
            else if (accept("<")) op = "<";
            else if (accept("=")) op = "==";
            else return lhs;
            lhs = new CurveCombiner(op, lhs, parseAdditive());
        }
    }

    public boolean accept(String token) {
        skipSpaces();
        String source = (String) input;
        // Matches the exact token at the cursor after skipping spaces, with no word-boundary
        // check. On a mismatch pos stays after the skipped spaces.
        if (source.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    public ArrayEvaluator parseProduct() {
        ArrayEvaluator lhs = parsePrimary();
        while (true) {
            Character c = peekChar();
            // Since && binds tighter than ||, each test reads as (c is '*') or (c is '×'). Both
            // are left-associative: 8/2/2 becomes (8/2)/2 = 2.
            if (c != null && c == '*' || c != null && c == '×') { pos++; lhs = new CurveCombiner("*", lhs, parsePrimary()); }
            else if (c != null && c == '/' || c != null && c == '÷') { pos++; lhs = new CurveCombiner("/", lhs, parsePrimary()); }
            else return lhs;
        }
    }

    public Character peekChar() {
        skipSpaces();
        String source = (String) input;
        // Returns null at the end of the text without consuming anything, so callers can peek
        // repeatedly.
        if (pos < source.length()) {
            return source.charAt(pos);
        }
        return null;
    }

    /** Reads one round of live values for the DME kind; each call advances the read counter. */
    public HashMap<String, Double> readStatusValues() throws IOException {
        // The held map survives between calls, so slow-block values remain in every result until
        // their block is read again.
        HashMap<String, Double> stickyVanos = (HashMap<String, Double>) state;
        HashMap<String, Double> out = new HashMap<>(48);
        StatusLive$Kind kind = (StatusLive$Kind) context;
        // Only MS41 and MSS54 are decoded; any other kind throws UnmatchedCaseException before the
        // counter moves.
        switch (kind) {
            case MS41 -> {
                byte[] b = readStatusBlock(23, LogChannels.sizes);
                if (b.length < 23) throw new IOException("Short MS41 status block (" + b.length + " bytes)");
                HashMap<String, Double> v = new HashMap<>(24);
                // Words are read as unsigned and folded to signed: 0xFFFE, which is 65534, becomes
                // -2.
                int rpm = Ms41Ecu.readBigEndianWord(b, 0);
                v.put("N", (double) (rpm >= 32768 ? rpm - 65536 : rpm));
                v.put("VS", (double) (b[2] & 0xFF));
                // Both speed entries come from byte 2: a raw 100 gives 100.0 and 62.1371.
                v.put("VS_MPH", (b[2] & 0xFF) * 0.621371);
                int load = Ms41Ecu.readBigEndianWord(b, 4);
                v.put("M41_LOAD", (load >= 32768 ? load - 65536 : load) * 0.021);
                // Offset-scaled byte: a raw 100 gives 100 * -0.458 + 103.4 = 57.6.
                v.put("TIA", (b[6] & 0xFF) * -0.458 + 103.4);
                v.put("TCO", (b[7] & 0xFF) * -0.45 + 108.0);
                v.put("M41_IGA", (b[8] & 0xFF) * 0.373 - 23.6);
                int ti = Ms41Ecu.readBigEndianWord(b, 9);
                v.put("M41_TI", (ti >= 32768 ? ti - 65536 : ti) * 0.00534);
                int idle = Ms41Ecu.readBigEndianWord(b, 11);
                v.put("M41_IDLE", (idle >= 32768 ? idle - 65536 : idle) * 0.00153);
                v.put("M41_VANOS", (b[15] & 0xFF) * 0.3745);
                // Byte values are centred on 128, so a raw 128 gives 0.0 and a raw 0 gives -128.0.
                v.put("M41_LAMINT1", (b[17] & 0xFF) - 128.0);
                v.put("M41_LAMINT2", (b[19] & 0xFF) - 128.0);
                v.put("M41_O2H1", (b[21] & 0xFF) * 0.3906);
                v.put("M41_O2H2", (b[22] & 0xFF) * 0.3906);
                out.putAll(v);
            }
            case MSS54 -> {
                byte[] b = readStatusBlock(33, M3Telemetry.statusRequest);
                if (b.length < 33) throw new IOException("Short M3 status block (" + b.length + " bytes)");
                HashMap<String, Double> v = new HashMap<>(32);
                // Here the speed word is taken unsigned, unlike the MS41 branch.
                v.put("N", (double) Ms41Ecu.readBigEndianWord(b, 0));
                v.put("M3_NIDLE", (double) Ms41Ecu.readBigEndianWord(b, 2));
                v.put("MAF", Ms41Ecu.readBigEndianWord(b, 4) * 0.25);
                v.put("M3_LOAD", Ms41Ecu.readBigEndianWord(b, 6) * 0.001);
                v.put("M3_RF", Ms41Ecu.readBigEndianWord(b, 8) * 0.1);
                v.put("TIA", (b[10] & 0xFF) - 48.0);
                v.put("TCO", (b[11] & 0xFF) - 48.0);
                v.put("TOIL", (b[12] & 0xFF) - 48.0);
                v.put("TCOEX", (b[13] & 0xFF) - 48.0);
                v.put("M3_TEXH", (double) (b[14] & 0xFF));
                v.put("M3_TAMB", (b[15] & 0xFF) - 48.0);
                v.put("VB", (b[16] & 0xFF) * 0.1);
                // A raw 0 gives 50.0 and a raw 100 gives (300 + 500) / 10 = 80.0.
                v.put("AMP", ((b[19] & 0xFF) * 3.0 + 500.0) / 10.0);
                int pvs = Ms41Ecu.readBigEndianWord(b, 23);
                v.put("PVS", (pvs >= 32768 ? pvs - 65536 : pvs) * 0.1);
                int pvs2 = Ms41Ecu.readBigEndianWord(b, 25);
                v.put("M3_PVS2", (pvs2 >= 32768 ? pvs2 - 65536 : pvs2) * 0.1);
                int tps = Ms41Ecu.readBigEndianWord(b, 27);
                v.put("M3_TPS", (tps >= 32768 ? tps - 65536 : tps) * 0.1);
                int tpsTgt = Ms41Ecu.readBigEndianWord(b, 31);
                v.put("M3_TPS_TGT", (tpsTgt >= 32768 ? tpsTgt - 65536 : tpsTgt) * 0.1);
                out.putAll(v);
                // Every other read, refresh one of the two slow blocks in turn and keep
                // their last values between refreshes.
                if (pos % 2 == 1) {
                    // With pos 1, 5, 9 the VANOS block is read, with pos 3, 7, 11 the status-flag
                    // block, and even counts read only the main block.
                    if (pos % 4 == 1) {
                        stickyVanos.putAll(M3Telemetry.decodeVanosBlock(
                                readStatusBlock(18, M3Telemetry.vanosRequest)));
                    }
                    else stickyVanos.putAll(M3Telemetry.decodeStatusFlags(
                            readStatusBlock(27, M3Telemetry.altStatusRequest)));
                }
                // The held values are merged after the fast ones, so a key present in both takes
                // the slow-block value.
                out.putAll(stickyVanos);
            }
            default -> throw new UnmatchedCaseException();
        }
        // The counter advances only after a read succeeds, so a read that throws leaves the
        // schedule on the same slot for the next call.
        pos++;
        return out;
    }

    /** Finds a channel by its id, else by one of its aliases. */
    public TaggedList findChannel(String name) {
        // First pass: every channel id is checked before any alias, so an id match on a later
        // channel wins over an alias match on an earlier one.
        ArrayList<TaggedList> channels = (ArrayList<TaggedList>) context;
        int i = 0;
        int n = channels.size();
        Object condition = null;
        while (true) {
            if (i >= n) {
                condition = null;
                break;
            }
            Object pairs = channels.get(i);
            i = i + 1;
            // PathUtils.matchesName decides what counts as equal; the first channel that matches
            // ends the loop.
            if (PathUtils.matchesName(((TaggedList) pairs).id, name)) {
                condition = pairs;
                break;
            }
        }
        TaggedList n2 = (TaggedList) condition;
        if (n2 == null) {
            search:
            for (TaggedList e : channels) {
                // Second pass, only when no id matched: aliases are trimmed before comparison, and
                // channels without aliases are skipped.
                if (!e.items.isEmpty()) {
                    for (String alias1 : (List<String>) e.items) {
                        if (PathUtils.matchesName(Strings.trim(alias1).toString(), name)) {
                            n2 = e;
                            break search;
                        }
                    }
                }
            }
        }
        // Returns null when neither an id nor an alias matches.
        return n2;
    }

    /**
     * Closest channel name or alias by edit distance (counting swapped neighbours as one
     * edit), for the "did you mean" hint; null when nothing is close enough.
     */
    public String nearestChannel(String name) {
        String best = null;
        int bestDist = Integer.MAX_VALUE;
        for (TaggedList e : (ArrayList<TaggedList>) context) {
            // The candidates are the channel id followed by its aliases, and blank entries are
            // skipped.
            List<String> names = Collections2.concatLists(CloseUtils.singleList(e.id), e.items);
            for (String cand : names) {
                if (Strings.isBlank(cand)) continue;
                // The comparison ignores case by upper-casing both strings with the root locale.
                String upperName = name.toUpperCase(java.util.Locale.ROOT);
                String upperCand = cand.toUpperCase(java.util.Locale.ROOT);
                // dist[i][j] is the edit distance between the first i characters of the typed name
                // and the first j characters of the candidate. Row 0 and column 0 hold pure
                // insertion or deletion counts.
                int[][] dist = new int[upperName.length() + 1][upperCand.length() + 1];
                for (int i = 0; i <= upperName.length(); i++) dist[i][0] = i;
                for (int j = 0; j <= upperCand.length(); j++) dist[0][j] = j;
                for (int i = 1; i <= upperName.length(); i++) {
                    for (int j = 1; j <= upperCand.length(); j++) {
                        int cost = upperName.charAt(i - 1) == upperCand.charAt(j - 1) ? 0 : 1;
                        int cell = Math.min(dist[i - 1][j] + 1,
                                Math.min(dist[i][j - 1] + 1, dist[i - 1][j - 1] + cost));
                        // Adjacent swaps cost one edit: "TOC" against "TCO" gives 1 instead of 2.
                        if (i > 1 && j > 1
                                && upperName.charAt(i - 1) == upperCand.charAt(j - 2)
                                && upperName.charAt(i - 2) == upperCand.charAt(j - 1)) {
                            cell = Math.min(cell, dist[i - 2][j - 2] + 1);
                        }
                        dist[i][j] = cell;
                    }
                }
                int d = dist[upperName.length()][upperCand.length()];
                // The strict < keeps the first candidate among equal distances, in channel order
                // and then id before aliases.
                if (d < bestDist) {
                    bestDist = d;
                    best = cand;
                }
            }
        }
        // One edit per three characters of the typed name, at least one.
        int limit = Math.max(1, name.length() / 3);
        // Accepted when within name length / 3 edits, at least one: a 5-letter name allows 1 and a
        // 9-letter name allows 3.
        return (best != null && bestDist <= limit) ? best : null;
    }

    // ===== Primary level (atoms) =====

    public ArrayEvaluator parsePrimary() {
        String s = (String) input;
        Character c = peekChar();
        // Unary minus (ASCII or U+2212) wraps the next primary, which already includes any '^', so
        // -2^2 becomes -(2^2) and 2^-3 is also accepted.
        if (c != null && c == '-' || c != null && c == '−') {
            pos++;
            return new NegatingCurve(parsePrimary());
        }
        if (c != null && c == '+') {
            pos++;
            return parsePrimary();
        }
        c = peekChar();
        int at = pos;
        // Reaching the end here means an operand is missing. The message names the last non-space
        // character when it is an operator, an open bracket or a comma.
        if (c == null) {
            String trimmed = Strings.trimEnd(s).toString();
            Character last = trimmed.length() == 0 ? null : trimmed.charAt(trimmed.length() - 1);
            fail(last != null && Strings.containsChar("+-*/^×÷−<>=(,", last)
                    ? "The formula ends too early: something has to come after '" + last + "'"
                    : "The formula ends too early");
            throw null;
        }
        ArrayEvaluator result;
        // A bracket restarts at the lowest precedence, so comparisons are allowed inside. at is
        // the position of the ( for the error.
        if (c == '(') {
            pos++;
            result = parseComparison();
            if (!accept(")")) {
                fail("Missing ) to close the ( " + atCharacter(at));
                throw null;
            }
        } else if (c == '[') {
            int bracketPos = pos;
            pos = bracketPos + 1;
            // The name runs from just after [ to the first ] found by Strings.indexOf, and it is
            // trimmed before lookup.
            int close = Strings.indexOf(s, ']', pos, 4);
            if (close < 0) {
                fail("Missing ] for the channel that starts " + atCharacter(bracketPos));
                throw null;
            }
            String name = Strings.trim(s.substring(pos, close)).toString();
            pos = close + 1;   // eat ]
            if (name.length() == 0) {
                fail("Empty [ ] " + atCharacter(bracketPos) + ": put a channel name in it, like [N]");
                throw null;
            }
            TaggedList channel = findChannel(name);
            if (channel == null) {
                String hintSyntax = nearestChannel(name);
                String hint = hintSyntax == null ? "" : " — did you mean [" + hintSyntax + "]?";
                fail("Unknown channel [" + name + "] " + atCharacter(bracketPos) + hint);
                throw null;
            }
            String id = channel.id;
            ((LinkedHashSet<String>) state).add(id);
            result = new NamedTable(id);
        } else if (!Character.isDigit(c) && c != '.') {
            // Anything that is not a letter, underscore, digit or '.' is an error, with a specific
            // message for a stray ] and for an operator with nothing before it.
            if (!Character.isLetter(c) && c != '_') {
                if (c == ']') {
                    fail("There's a ] " + atCharacter(at) + " with no [ before it");
                    throw null;
                }
                if (Strings.containsChar("*/^×÷)<>=,!", c)) {
                    fail("Something is missing before '" + c + "' " + atCharacter(at));
                    throw null;
                }
                fail("Didn't expect '" + c + "' " + atCharacter(at));
                throw null;
            }
            int namePos = pos;
            // Names take letters, digits and underscores. The typed word keeps its case for
            // messages and channel lookup, while the lower-cased form picks the function.
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
                pos++;
            String word = s.substring(namePos, pos);
            String name = word.toLowerCase(java.util.Locale.ROOT);
            Character c2 = peekChar();
            if (c2 != null && c2 == '(') {
                pos++;   // eat (
                ArrayList<ArrayEvaluator> args = new ArrayList<>();
                Character c3 = peekChar();
                // An empty argument list is accepted by the parser, and the arity check then
                // rejects it for every listed function. Arguments are full comparisons separated
                // by commas.
                if (c3 == null || c3 != ')') {
                    args.add(parseComparison());
                    while (accept(",")) args.add(parseComparison());
                }
                if (!accept(")")) {
                    fail("Missing ) to close " + word + "( " + atCharacter(namePos));
                    throw null;
                }
                switch (name) {
                    case "smooth": {
                        checkArgCount(args, this, name, namePos, 2, 2, "two values: smooth(x, samples)");
                        List first = Collections2.subListFrom(args, 1);
                        // The sample count must fold to a whole constant from 1 to 1001, so
                        // smooth([N], 2*5) gives 10 while smooth([N], [N]) fails.
                        int samples = checkWholeNumber(this, name, namePos, args.get(1), 1, 1001, "samples");
                        result = new FormulaFunction(samples, name, first);
                        break;
                    }
                    case "if":
                        checkArgCount(args, this, name, namePos, 3, 3, "three values: if(test, then, else)");
                        result = new FormulaFunction(0, name, args);
                        break;
                    case "abs":
                    case "sqrt":
                        checkArgCount(args, this, name, namePos, 1, 1, "one value");
                        result = new FormulaFunction(0, name, args);
                        break;
                    case "max":
                    case "min":
                        checkArgCount(args, this, name, namePos, 2, 64, "at least two values");
                        result = new FormulaFunction(0, name, args);
                        break;
                    case "prev": {
                        checkArgCount(args, this, name, namePos, 1, 2, "one value (and maybe how many samples back)");
                        List first = Collections2.subListFrom(args, 1);
                        int lag;
                        if (args.size() == 2) {
                            // Lag defaults to 1 and, when given, must be a whole constant from 1
                            // to 10000.
                            lag = checkWholeNumber(this, name, namePos, args.get(1), 1, 10000, "samples back");
                        } else {
                            lag = 1;
                        }
                        result = new FormulaFunction(lag, name, first);
                        break;
                    }
                    case "clamp":
                        checkArgCount(args, this, name, namePos, 3, 3, "three values: clamp(x, low, high)");
                        result = new FormulaFunction(0, name, args);
                        break;
                    case "round": {
                        checkArgCount(args, this, name, namePos, 1, 2, "one value (and maybe how many decimals)");
                        List first = Collections2.subListFrom(args, 1);
                        int decimals = 0;
                        if (args.size() == 2) {
                            // Decimals default to 0 and, when given, must be a whole constant from
                            // 0 to 6.
                            decimals = checkWholeNumber(this, name, namePos, args.get(1), 0, 6, "decimals");
                        }
                        result = new FormulaFunction(decimals, name, first);
                        break;
                    }
                    default: {
                        String where = atCharacter(namePos);
                        String known = Collections2.joinToString(NamedFormula.FUNCTION_NAMES, ", ", null, null, null, 62);
                        fail("Unknown function " + word + "( " + where + ". You can use " + known);
                        throw null;
                    }
                }
            } else {
                // Among bare words only "dt" is a value. Any other word is rejected, with a
                // message that depends on whether it names a function, a channel or nothing known.
                if (!name.equals("dt")) {
                    if (NamedFormula.FUNCTION_NAMES.contains(name)) {
                        fail(word + " needs its values in brackets, like " + name + "(...) ("
                                + characterAt(namePos) + ")");
                        throw null;
                    }
                    if (findChannel(word) != null) {
                        fail("Channels go in square brackets: [" + word + "] (" + characterAt(namePos) + ")");
                        throw null;
                    }
                    String hintLexer = nearestChannel(word);
                    String hint2 = hintLexer == null ? "" : " Did you mean [" + hintLexer + "]?";
                    fail("Unknown word '" + word + "' " + atCharacter(namePos)
                            + ". Channels go in square brackets, like [N]." + hint2);
                    throw null;
                }
                // dt yields the shared TimestampDeltas instance and adds no channel to the used
                // set.
                result = TimestampDeltas.INSTANCE;
            }
        } else {
            // Digits, an optional '.' with more digits, then an optional exponent. A leading '.'
            // is allowed, as in .5.
            int numberPos = pos;
            while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
            if (pos < s.length() && s.charAt(pos) == '.') {
                pos++;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
            }
            // The exponent is taken only if a digit follows e and its optional sign. For "3e+x"
            // only "3" is consumed and pos stays on the e.
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                int exp = pos + 1;
                if (exp < s.length() && (s.charAt(exp) == '+' || s.charAt(exp) == '-')) exp++;
                if (exp < s.length() && Character.isDigit(s.charAt(exp))) {
                    pos = exp;
                    while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
                }
            }
            String text = s.substring(numberPos, pos);
            // Text the parser accepts but DoubleParser.parseOrNull rejects, such as a lone ".",
            // becomes an error.
            Double valueSyntax = DoubleParser.parseOrNull(text);
            if (valueSyntax == null) {
                fail("'" + text + "' " + atCharacter(numberPos) + " isn't a number");
                throw null;
            }
            double v2 = valueSyntax;
            result = new ConstantValueArray(v2);
        }
        Character c4 = peekChar();
        // '^' after any atom takes the next primary, which can itself carry a '^', so powers group
        // to the right: 2^3^2 becomes 2^(3^2).
        if (c4 == null || c4 != '^') return result;
        pos++;                    // the ^
        ArrayEvaluator b = parsePrimary();
        return new CurveCombiner("^", result, b);
    }

    // ===== Low-level scanning =====

    public void skipSpaces() {
        // MathUtils.isSpace decides which characters count as spaces; every peek and accept calls
        // this first.
        String s = (String) input;
        while (pos < s.length() && MathUtils.isSpace(s.charAt(pos))) pos++;
    }
}
