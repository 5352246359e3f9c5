package app.tasks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Turns an MS41's key region into its unit key: the SHA-256 of the bytes as 64 lower-case hex digits. */
public final class UnitKeys {

    private UnitKeys() {
    }

    public static String of(byte[] keyRegion) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(keyRegion);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
