package com.zalrelia.core;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Checks that an MS42 tune fits the program on the DME before a tune-only flash: the checksum
 * bypass flag and the MAF hack 2048 kg/h. Each check returns the problem to show, or null.
 * The MAF hack halves the MAF table (the program doubles it back), so a table about half of BMW's
 * stock one (Ms42TuneFile.LOOKUP_TABLE) is one made for the hack.
 */
public final class ProgramChecks {

    /** A MAF table at most this share of BMW's (or of the DME's) is scaled for the hack. */
    public static final double HACK_RATIO_MAX = 0.6;

    /** A MAF table at least this share of BMW's is scaled for the stock program. */
    public static final double STOCK_RATIO_MIN = 0.85;

    private ProgramChecks() {
    }

    /**
     * A tune with the checksum bypass on in its tune part needs the bypass in the DME's program
     * too, or the DME refuses it. An unread DME flag (null) gives a problem that only a recovery
     * flash may go past; a program with the bypass and a tune without it is fine.
     */
    public static String bypassMismatch(boolean tuneBypass, Boolean dmeBypass) {
        if (!tuneBypass) {
            return null;
        }
        if (dmeBypass == null) {
            return "This tune has the checksum bypass on, but the DME's program bypass flag couldn't be read, so VaneWorks can't confirm the DME will take it.";
        }
        if (!dmeBypass) {
            return "This tune has the checksum bypass on, but the program on the DME doesn't have the bypass, so the DME would refuse the tune and the car wouldn't start.";
        }
        return null;
    }

    /**
     * The MAF hack 2048 flag from the 37-byte header at 0x75161 of the program part: on when the
     * header's text names 2048, off for any other content, null when it wasn't read.
     */
    public static Boolean mafHackFlag(byte[] header) {
        if (header == null || header.length < 37) {
            return null;
        }
        String text = new String(header, 0, 37, StandardCharsets.ISO_8859_1);
        return Boolean.valueOf(text.contains("2048"));
    }

    /** The tune's MAF table over BMW's stock MS42 one, or null when it can't be compared. */
    public static Double mafRatio(byte[] tuneMaf) {
        return tableRatio(tuneMaf, Ms42TuneFile.LOOKUP_TABLE);
    }

    /** The tune's MAF table over the one on the DME, or null when it can't be compared. */
    public static Double mafDmeRatio(byte[] tuneMaf, byte[] dmeMaf) {
        return tableRatio(tuneMaf, dmeMaf);
    }

    /**
     * Whether the tune is made for the MAF hack (its own flag, or else its table against BMW's)
     * must agree with the DME's program. An unread DME flag blocks a hack tune unless this is a
     * recovery flash; a tune whose scale can't be told is left to {@link #mafDmeMismatch}.
     */
    public static String mafHackMismatch(Boolean tuneMafHack, Boolean dmeMafHack, boolean recovery, Double stockRatio) {
        Boolean tuneHack = tuneMafHack != null ? tuneMafHack : hackFromRatio(stockRatio);
        if (tuneHack == null) {
            return null;
        }
        String why = tuneMafHack != null
                ? (tuneMafHack ? "its program part has the hack" : "its program part doesn't have the hack")
                : String.format(Locale.US, "its MAF table is %.2f of BMW's", stockRatio.doubleValue());
        if (dmeMafHack == null) {
            if (tuneHack && !recovery) {
                return "This tune is made for the MAF hack 2048 kg/h (" + why + "), but whether the program on the DME has the hack couldn't be read.";
            }
            return null;
        }
        if (tuneHack.booleanValue() == dmeMafHack.booleanValue()) {
            return null;
        }
        if (tuneHack) {
            return "This tune is made for the MAF hack 2048 kg/h (" + why + "), but the program on the DME doesn't have the hack, so it would read half the air.";
        }
        return "The program on the DME has the MAF hack 2048 kg/h, but this tune isn't made for it (" + why + "), so the DME would read twice the air.";
    }

    /**
     * Compares the tune's MAF table with the DME's when the tune's own flag is missing: a table
     * about half or twice the DME's is on another scale than the program runs, unless its ratio to
     * BMW's shows it fits the DME's program after all. Skipped in recovery, when the DME's tune
     * may not be whole.
     */
    public static String mafDmeMismatch(Double dmeRatio, boolean dmeMafHack, Boolean tuneMafHack, boolean recovery, Double stockRatio) {
        if (recovery || tuneMafHack != null || dmeRatio == null) {
            return null;
        }
        double ratio = dmeRatio.doubleValue();
        if (ratio > HACK_RATIO_MAX && ratio < 1.0 / HACK_RATIO_MAX) {
            return null;
        }
        Boolean tuneHack = hackFromRatio(stockRatio);
        if (tuneHack != null && tuneHack.booleanValue() == dmeMafHack) {
            return null;
        }
        return String.format(Locale.US, "This tune's MAF table is %.2f times the one on the DME, whose program %s the MAF hack 2048 kg/h, so the tune and the program would read the air on different scales.",
                ratio, dmeMafHack ? "has" : "doesn't have");
    }

    /** True for a table scaled for the hack, false for stock scale, null when it can't be told. */
    private static Boolean hackFromRatio(Double stockRatio) {
        if (stockRatio == null) {
            return null;
        }
        if (stockRatio.doubleValue() <= HACK_RATIO_MAX) {
            return Boolean.TRUE;
        }
        if (stockRatio.doubleValue() >= STOCK_RATIO_MIN) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Sum of the little-endian words of table over those of reference, taken where the reference
     * word isn't 0; null unless both are the same even length and the reference sum is above 0.
     */
    private static Double tableRatio(byte[] table, byte[] reference) {
        if (table == null || reference == null || table.length == 0 || table.length != reference.length
                || table.length % 2 != 0) {
            return null;
        }
        long tableSum = 0;
        long referenceSum = 0;
        for (int i = 0; i < table.length; i += 2) {
            int referenceWord = reference[i] & 0xFF | (reference[i + 1] & 0xFF) << 8;
            if (referenceWord == 0) {
                continue;
            }
            referenceSum += referenceWord;
            tableSum += table[i] & 0xFF | (table[i + 1] & 0xFF) << 8;
        }
        if (referenceSum == 0) {
            return null;
        }
        return Double.valueOf((double) tableSum / referenceSum);
    }
}
