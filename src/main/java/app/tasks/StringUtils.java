/*
 * Static helpers that build strings from fixed sequences of parts, mix values into hash codes, log
 * joined text to a MainActivity, and test bytes and file names. The group before the marker
 * comment holds the working helpers. The group after it gives them more names, each delegating
 * with its arguments unchanged. Several names are overloaded with different parameter types and
 * counts, so the argument types pick the method. Parameter names do not always follow the order in
 * which the parts are joined.
 */
package app.tasks;

import android.app.AlertDialog;
import android.widget.EditText;

import com.zalrelia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract with only static members, so it is used without instances.
 */
public abstract class StringUtils {

    public static String appendTwo(String a, String b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        return sb.toString();
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatFour(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /**
     * Each hash helper returns (hashCode + i) * j in int arithmetic, which wraps silently on
     * overflow. For example, hashDouble(0.0, 1, 31) is (0 + 1) * 31 = 31 because
     * Double.hashCode(0.0) is 0.
     */
    public static int hashDouble(double num, int i, int j) {
        return (Double.hashCode(num) + i) * j;
    }

    /**
     * Integer.hashCode(n) is n itself, so hashInt(7, 0, 31) gives 217.
     */
    public static int hashInt(int num, int i, int j) {
        return (Integer.hashCode(num) + i) * j;
    }

    /**
     * Unlike the other hash helpers, this one takes the value last, after i and j.
     */
    public static int hashString(int i, int j, String value) {
        return (value.hashCode() + i) * j;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so hashBoolean(true, 0, 1) is 1231.
     */
    public static int hashBoolean(boolean value, int i, int j) {
        return (Boolean.hashCode(value) + i) * j;
    }

    public static AlertDialog.Builder titledAlertBuilder(MainActivity mainActivity, String title) {
        return new AlertDialog.Builder(mainActivity).setTitle(title);
    }

    /**
     * The result is prefix, count, separator, done, with nothing after it. For example, (2, 5,
     * "Step ", "/") gives "Step 2/5".
     */
    public static String joinIntsAndStrings(int count, int done, String prefix, String separator) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(count);
        sb.append(separator);
        sb.append(done);
        return sb.toString();
    }

    /**
     * Like joinIntsAndStrings but with a suffix. LogDialogTask builds its upload label this way:
     * (3, 5, "Uploading ", "/", "…") gives "Uploading 3/5…".
     */
    public static String joinTwoIntsThreeStrings(int count, int done, String prefix, String separator, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(count);
        sb.append(separator);
        sb.append(done);
        sb.append(suffix);
        return sb.toString();
    }

    public static String concatIntString(int i, String suffix) {
        return i + suffix;
    }

    /**
     * Whatever e0 returns for the field's text is turned into a String with toString.
     */
    public static String trimmedText(EditText text) {
        return w.g_2.e0(text.getText().toString()).toString();
    }

    public static String appendInt(String prefix, int count) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(count);
        return sb.toString();
    }

    public static String appendIntAndString(String prefix, int count, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(count);
        sb.append(suffix);
        return sb.toString();
    }

    public static String concatStrings(String value, String n2) {
        return value + n2;
    }

    /**
     * The appendNStrings helpers are named for how many parts follow the first, so this one joins
     * three with nothing between them and appendThreeStrings joins four.
     */
    public static String appendTwoStrings(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String appendThreeStrings(String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    public static String appendFourStrings(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb.toString();
    }

    /**
     * The FilterPredicate of kind 21 is passed along with value and bytes, which go to A0 in the
     * reverse order of this method's parameters.
     */
    public static String decodeBytes(String value, byte[] bytes) {
        return e.o.A0(bytes, value, new FilterPredicate(21));
    }

    /**
     * Appends to the caller's builder, which keeps the added text after the call. The return value
     * is the builder's whole contents, not only x and y.
     */
    public static String appendToBuilderTwo(StringBuilder builder, String x, String y) {
        builder.append(x);
        builder.append(y);
        return builder.toString();
    }

    public static String appendFourToBuilder(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    /**
     * The int goes in after s2 even though it is the second parameter. For example, ("A", 3, "\n",
     * "B", "C") builds "A\nB3C". The builder is returned so the caller can keep appending.
     */
    public static StringBuilder buildWithInt(String s, int i, String nl, String s2, String s3) {
        return new StringBuilder(s).append(nl).append(s2).append(i).append(s3);
    }

    public static StringBuilder buildFiveParts(String s, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s).append(s2).append(s3).append(s4).append(s5);
    }

    /**
     * Joins title, body and remark with no separators and logs them as one message.
     */
    public static void logJoined(MainActivity mainActivity, String title, String body, String remark) {
        mainActivity.logMessage(new StringBuilder(title).append(body).append(remark).toString());
    }

    public static void logPair(String title, String message, MainActivity mainActivity) {
        mainActivity.logMessage(new StringBuilder(title).append(message).toString());
    }

    public static void addEntry(String name, String message, ArrayList entries) {
        entries.add(new d.b_2(name, message));
    }

    /**
     * Unlike appendFourToBuilder this returns nothing, and the caller keeps using its own builder.
     */
    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    /**
     * Stores 1.0 under label only when every bit of mask is set in the byte at offset, else 0.0.
     * For example, byte 0x0B gives 1.0 with mask 0x03 and 0.0 with mask 0x04. A mask of 0 always
     * gives 1.0, an offset outside src throws, and an existing entry for label is overwritten.
     */
    public static void putFlagIfMatch(byte[] src, int offset, int mask, HashMap dest, String label) {
        dest.put(label, (src[offset] & 0xFF & mask) == mask ? 1.0 : 0.0);
    }

    /**
     * expected serves as the name in the Kotlin null check, which throws when getName returns
     * null. The name, suffix and ignoreCase then go to v.
     */
    public static boolean matchesFileName(File file, String expected, String suffix, boolean ignoreCase) {
        String it = file.getName();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, expected);
        return w.o.v(it, suffix, ignoreCase);
    }

    // Other names callers use for the helpers above.

    public static int mixString(int i, int j, String value) {
        // The aliases from here on add no logic of their own. Changing a base helper changes every
        // alias that calls it.
        return hashString(i, j, value);
    }

    public static int hashStepString(int i, int j, String value) {
        return hashString(i, j, value);
    }

    public static int hashWithString(int i, int j, String value) {
        return hashString(i, j, value);
    }

    public static int mixInt(int num, int i, int j) {
        return hashInt(num, i, j);
    }

    public static int hashStep(int num, int i, int j) {
        return hashInt(num, i, j);
    }

    public static int hashWithInt(int num, int i, int j) {
        return hashInt(num, i, j);
    }

    public static int mixDouble(double num, int i, int j) {
        return hashDouble(num, i, j);
    }

    public static int hashWithDouble(double num, int i, int j) {
        return hashDouble(num, i, j);
    }

    public static int mixBoolean(boolean value, int i, int j) {
        return hashBoolean(value, i, j);
    }

    public static String concat(String a, String b) {
        return concatStrings(a, b);
    }

    public static String concat2(String a, String b) {
        return concatStrings(a, b);
    }

    public static String concatTwo(String a, String b) {
        return concatStrings(a, b);
    }

    public static String join(String a, String b) {
        return concatStrings(a, b);
    }

    public static String joinText(String a, String b) {
        return concatStrings(a, b);
    }

    public static String prefixed(String a, String b) {
        return concatStrings(a, b);
    }

    public static String suffixed(String a, String b) {
        return concatStrings(a, b);
    }

    public static String withPrefix(String a, String b) {
        return concatStrings(a, b);
    }

    public static String joinPrefix(String a, String b) {
        return concatStrings(a, b);
    }

    /**
     * concat and join are overloaded by argument count. Two strings go to concatStrings and three
     * to appendTwoStrings.
     */
    public static String concat(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String concat3(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String concatTriple(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String join(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String join3(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String joinThree(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String appendThree(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String appendThreeStrings(String a, String b, String c) {
        return appendTwoStrings(a, b, c);
    }

    public static String concat4(String a, String b, String c, String d) {
        return concatFour(a, b, c, d);
    }

    public static String join4(String a, String b, String c, String d) {
        return concatFour(a, b, c, d);
    }

    /**
     * This four-string overload only concatenates its parts. The overload above places two ints,
     * and the five-string one below joins five parts.
     */
    public static String joinIntsAndStrings(String a, String b, String c, String d) {
        return concatFour(a, b, c, d);
    }

    /**
     * Forwards to the four-argument appendThreeStrings, following the naming that counts the parts
     * after the first.
     */
    public static String appendFourStrings(String a, String b, String c, String d) {
        return appendThreeStrings(a, b, c, d);
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return appendFourStrings(a, b, c, d, e);
    }

    public static String joinFive(String a, String b, String c, String d, String e) {
        return appendFourStrings(a, b, c, d, e);
    }

    public static String joinIntsAndStrings(String a, String b, String c, String d, String e) {
        return appendFourStrings(a, b, c, d, e);
    }

    /**
     * This five-string concatFour returns a StringBuilder, while the four-string concatFour
     * returns a String. The argument count picks which one runs.
     */
    public static StringBuilder concatFour(String s, String s2, String s3, String s4, String s5) {
        return buildFiveParts(s, s2, s3, s4, s5);
    }

    public static StringBuilder builderOf(String s, String s2, String s3, String s4, String s5) {
        return buildFiveParts(s, s2, s3, s4, s5);
    }

    public static StringBuilder appendFiveToBuilder(String s, String s2, String s3, String s4, String s5) {
        return buildFiveParts(s, s2, s3, s4, s5);
    }

    /**
     * builderOf is overloaded on its second parameter. An int picks buildWithInt with its
     * reordered layout, and a String picks buildFiveParts.
     */
    public static StringBuilder builderOf(String s, int i, String nl, String s2, String s3) {
        return buildWithInt(s, i, nl, s2, s3);
    }

    public static StringBuilder appendParts(String s, int i, String nl, String s2, String s3) {
        return buildWithInt(s, i, nl, s2, s3);
    }

    /**
     * With an int in the middle this gives prefix + count + suffix, for example ("Moved ", 3, "
     * files") gives "Moved 3 files". The all-String concatThree is a separate method.
     */
    public static String concatThree(String prefix, int count, String suffix) {
        return appendIntAndString(prefix, count, suffix);
    }

    public static String concatInt(String prefix, int count, String suffix) {
        return appendIntAndString(prefix, count, suffix);
    }

    public static String concatWithInt(String prefix, int count, String suffix) {
        return appendIntAndString(prefix, count, suffix);
    }

    public static String appendNumber(String prefix, int count, String suffix) {
        return appendIntAndString(prefix, count, suffix);
    }

    public static String joinCount(String prefix, int count, String suffix) {
        return appendIntAndString(prefix, count, suffix);
    }

    /**
     * Java string concatenation turns the int into decimal text, so (12, " samples") gives "12
     * samples".
     */
    public static String countAndText(int i, String suffix) {
        return concatIntString(i, suffix);
    }

    public static String numberWithSuffix(int i, String suffix) {
        return concatIntString(i, suffix);
    }

    public static String joinTwoInts(int count, int done, String prefix, String separator, String suffix) {
        return joinTwoIntsThreeStrings(count, done, prefix, separator, suffix);
    }

    public static String concatTwoInts(int count, int done, String prefix, String separator, String suffix) {
        return joinTwoIntsThreeStrings(count, done, prefix, separator, suffix);
    }

    public static String appendAndBuild(StringBuilder builder, String x, String y) {
        return appendToBuilderTwo(builder, x, y);
    }

    public static String appendToBuilder(StringBuilder builder, String x, String y) {
        return appendToBuilderTwo(builder, x, y);
    }

    /**
     * This three-argument appendToBuilderFour appends only x and y. The five-argument overload
     * below appends four parts.
     */
    public static String appendToBuilderFour(StringBuilder builder, String x, String y) {
        return appendToBuilderTwo(builder, x, y);
    }

    public static String finish(StringBuilder builder, String x, String y) {
        return appendToBuilderTwo(builder, x, y);
    }

    public static String finishWith(StringBuilder builder, String x, String y) {
        return appendToBuilderTwo(builder, x, y);
    }

    public static String appendToBuilderFour(StringBuilder builder, String a, String b, String c, String d) {
        return appendFourToBuilder(builder, a, b, c, d);
    }

    /**
     * joinHex and joinBytes both forward unchanged to decodeBytes and share its argument order.
     */
    public static String joinHex(String value, byte[] bytes) {
        return decodeBytes(value, bytes);
    }

    public static String joinBytes(String value, byte[] bytes) {
        return decodeBytes(value, bytes);
    }

    public static String textOf(EditText text) {
        return trimmedText(text);
    }

    /**
     * Forwards to matchesFileName, so it has the same null check and the same call to v.
     */
    public static boolean nameEndsWith(File file, String expected, String suffix, boolean ignoreCase) {
        return matchesFileName(file, expected, suffix, ignoreCase);
    }

    /**
     * logConcat and reportJoined both log title followed by message with no separator.
     */
    public static void logConcat(String title, String message, MainActivity mainActivity) {
        logPair(title, message, mainActivity);
    }

    public static void reportJoined(String title, String message, MainActivity mainActivity) {
        logPair(title, message, mainActivity);
    }
}
