package com.zalrelia.core;

/**
 * STAND-IN for DS2 flash details that are not part of this project: the DME's seed-to-key
 * computation for the flash unlock ("90 42 4D 57 level", then "90 key"), the level byte sent with
 * the request, and where an MS43 and an MS41 report their battery voltage. No real secret is made
 * up here: the key is the seed sent back unchanged, which only a stand-in DME accepts; a real DME
 * refuses it, and the flashers then take their "refused the unlock key" path. The battery cells are
 * stand-ins too: MS43 uses the RAM byte LiveDataLogger reads for an MS42 (0xC422, raw x 26/255 V),
 * and MS41 the first of the two single-byte reads Ms41FlasherGuard admits before the unlock (0xE658,
 * raw x 0.1 V).
 */
public final class Ds2FlashStandIn {
    /** The level byte after "BMW" in the unlock request; the flash guards admit up to 0x2D. */
    public static final int UNLOCK_LEVEL = 0x2D;

    /** RAM byte holding the battery voltage on an MS42 / MS43 (stand-in for MS43). */
    public static final int MS4X_BATTERY_ADDRESS = 0xC422;

    /** Volts per count of {@link #MS4X_BATTERY_ADDRESS}. */
    public static final double MS4X_BATTERY_SCALE = 0.10196078;

    /** Single byte holding the battery voltage on an MS41 (stand-in). */
    public static final int MS41_BATTERY_ADDRESS = 0xE658;

    /** Volts per count of {@link #MS41_BATTERY_ADDRESS} (stand-in). */
    public static final double MS41_BATTERY_SCALE = 0.1;

    private Ds2FlashStandIn() {
    }

    /** The 4-byte key for a seed: the seed's first four bytes, zero-padded (stand-in). */
    public static int[] key(byte[] seed) {
        int[] key = new int[4];
        for (int i = 0; i < key.length && i < seed.length; i++) {
            key[i] = seed[i] & 0xFF;
        }
        return key;
    }
}
