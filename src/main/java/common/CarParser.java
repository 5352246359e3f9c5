package common;

import app.tasks.FlashHelpers;

/**
 * Base of the formula-tree nodes built by ExprParser (each a function of x through evaluate,
 * apply or decode, inherited from FlashHelpers), and the byte-dump helpers the adapter probe uses.
 */
public class CarParser extends FlashHelpers {
    public CarParser() {
    }

    /** Bytes from hex digits; spaces are ignored, e.g. "12 04 00 16". */
    public static byte[] fromHexString(String hex) {
        return FlashHelpers.fromHexString(hex);
    }

    /** Bytes as text: printable ASCII as is, anything else as '.'. */
    public static String toPrintable(byte[] bytes) {
        return FlashHelpers.toPrintable(bytes);
    }
}
