package com.zalrelia.core;

import java.security.MessageDigest;
import java.util.List;
import com.zalrelia.core.Ms45vCal.Load;

/** Load-source detection and checks for MS45V tunes. */
public final class Ms45LoadRulesKt {

    /**
     * ALPHA_N and OTHER are left out, so checkLoadAllowed rejects them before looking at the tune.
     */
    public static final List<Load> ALLOWED_LOADS =
            e.r_2.o0(new Load[]{Load.MAF, Load.MAP_WITH_MAF, Load.MAP_ONLY});

    /** MS45V program version stored after the "MS45V" tag; 0 when there is none. */
    public static int readProgramVersion(Ms45Tune tune) {
        byte[] data = tune.data;
        int off = tune.offset;
        // Only the MS45_1 variant can carry this version; every other variant reports 0.
        if (tune.variant != Ms45Variant.MS45_1) return 0;
        // 87321 is the highest offset read here or in detectLoad, so passing this check also
        // covers detectLoad's reads.
        if (off + 87321 >= data.length) return 0;
        String tag = new String(data, off + 87296, 5, w.a_2.e);
        if (!tag.equals("MS45V")) return 0;
        // Minor version is a 16-bit word with the high byte first; for example, bytes 0x00 0x02
        // give 2.
        int minor = ((data[off + 87308] & 0xFF) << 8)
                | (data[off + 87309] & 0xFF);
        // A word of 0 or of 256 and above is treated as no version.
        return (minor >= 1 && minor < 256) ? minor : 0;
    }

    // Load byte: 0 = MAF, 1 = MAP (MAP only when the v2+ flag byte is 1),
    // 2 = alpha-N (v3+ only).
    public static Load detectLoad(Ms45Tune tune) {
        int v = readProgramVersion(tune);
        // Callers get null, not OTHER, for a tune that isn't MS45V.
        if (v == 0) return null;

        byte[] data = tune.data;
        int off = tune.offset;
        int flags = (data[off + 87312] & 0xFF);
        // v1 tunes have no such byte, so it counts as 0 and flag 1 always means MAP with the MAF.
        int sparkMap = v >= 2 ? (data[off + 87321] & 0xFF) : 0;

        if (flags == 0x00) return Load.MAF;
        if (flags == 0x01) return sparkMap == 0x01 ? Load.MAP_ONLY : Load.MAP_WITH_MAF;
        // Flag 2 on a v1 or v2 tune, and any unknown flag value, fall through to OTHER.
        if (flags == 0x02 && v >= 3) return Load.ALPHA_N;
        return Load.OTHER;
    }

    /**
     * null if allowed, otherwise a human-readable reason.
     */
    public static String checkLoadAllowed(Ms45Tune tune, Load load) {
        // This check runs before the tune is read, so a disallowed load gets the same message on
        // any file.
        if (!ALLOWED_LOADS.contains(load)) return "That can't be set here.";
        int v = readProgramVersion(tune);
        if (v == 0) return "This tune isn't an MS45V tune.";

        if (load != Load.MAF) {
            // MAP needs a real VE table first.
            if (isVeTableBlank(tune)) {
                return "The VE table in this tune hasn't been set up yet. Set up the VE table "
                        + "(and the MAP sensor table for your sensor) first, then switch to MAP.";
            }

            // Version gates: MAP only needs a newer program than MAP with the MAF present.
            Integer tag = readVersionTag(tune);
            // Without a full 1024K layout there is no tag, and the version gate is skipped.
            if (tag != null) {
                int neededMinor = load == Load.MAP_ONLY ? 2 : 1;
                if (tag < neededMinor) {
                    return tag == 0
                            ? "The program in this file isn't MS45V, so it would ignore this setting."
                            : "MAP only needs the MS45V v0.2 or newer program. "
                                    + "This file has v0." + tag + ".";
                }
            }

            // MAP only also needs a v2+ tune that already runs MAP.
            if (load == Load.MAP_ONLY) {
                if (v < 2) return "MAP only needs a newer MS45V tune. This one can run MAP with the MAF fitted.";
                // v is nonzero here, so detectLoad returns a load, not null.
                Load current = detectLoad(tune);
                if (current != Load.MAP_WITH_MAF && current != Load.MAP_ONLY) {
                    return "Run MAP with the MAF fitted first and check AFR on a wideband. "
                            + "Once that's right, switch to MAP only.";
                }
            }
        }
        return null;
    }

    /** "MS45V" version tag at 0xDD000, the version's minor digit as
     * ASCII. Null unless the image is a full 1024K layout; 0 when it carries
     * no such tag. */
    public static Integer readVersionTag(Ms45Tune tune) {
        if (tune.layout != Ms45File$Layout.FULL_1024K) return null;
        byte[] data = tune.data;
        // A short image counts as untagged (0), not as unknown (null), so the version gate still
        // applies.
        if (0xDD000 + 8 > data.length) return 0;
        String tag = new String(data, 0xDD000, 8, w.a_2.e);
        if (!w.o.A(tag, "MS45V", false)) return 0;
        // The three characters after "MS45V" are parsed; anything unparseable counts as 0.
        Integer parsed = w.n_2.s(tag.substring(5));
        return parsed != null ? parsed : 0;
    }

    /** True when the VE table is all one value or matches the SHA-256 of
     * the known unedited table. */
    public static boolean isVeTableBlank(Ms45Tune tune) {
        try {
            int off = tune.offset;
            // Copies the 512-byte VE table, from 87424 up to but not including 87936 past
            // tune.offset.
            byte[] block = e.o.r0(off + 87424, off + 87936, tune.data);
            for (byte b : block) {
                // The digest is only computed once a byte differs; a table of one repeated value
                // never reaches it.
                if (b != block[0]) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(block);
                    String hex = e.o.A0(digest, "", new ResultMapper(6));
                    return hex.equals(
                            "83a2aab500c9b957658e37450c04941ba90dc4863a59c36d91280cdb67d6153d");
                }
            }
            return true;
        } catch (Throwable thrown) {
            // MessageDigest.getInstance declares a checked exception; this passes it on without a
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // propagates as is.
        throw (T) thrown;
    }
}
