/*
 * Static helpers that build strings by concatenation or builder appends, plus one-step hash mixers
 * and a hex formatter; each method stands alone and the class keeps no state.
 */
package b;

/** R8-outlined code: string concatenations and data-class hashCode steps. */
public final class f_2 {
    private f_2() {
    }

    public static String A(String a, String b) {
        return a + b;
    }

    public static String B(String a, String b, String c) {
        return a + b + c;
    }

    public static String C(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /**
     * Each hash helper adds one value's hash to the running value h and multiplies by m; with h =
     * 0, v = true and m = 31, d returns (0 + 1231) * 31 = 38161, and int overflow wraps silently.
     */
    public static int a(double v, int h, int m) {
        return (h + Double.hashCode(v)) * m;
    }

    public static int b(int v, int h, int m) {
        return (h + Integer.hashCode(v)) * m;
    }

    /**
     * A null string contributes 0, so c(7, 31, null) gives 217.
     */
    public static int c(int h, int m, String s) {
        return (h + (s == null ? 0 : s.hashCode())) * m;
    }

    public static int d(boolean v, int h, int m) {
        return (h + Boolean.hashCode(v)) * m;
    }

    public static String j(String s, int n) {
        return s + n;
    }

    public static String l(Object a, String b) {
        return a + b;
    }

    public static String m(String a, String b, String c) {
        return a + b + c;
    }

    public static String o(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /**
     * The separator is written only before the second and later bytes, so an empty array gives an
     * empty string; %02X prints a negative byte as its two's-complement digits, so {10, -1} with
     * ":" becomes 0A:FF.
     */
    public static String p(String separator, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Appends onto the caller's builder, so sb keeps the added text after the call; x does the
     * same without building a String.
     */
    public static String r(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    public static StringBuilder t(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static void x(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
