package com.zalrelia.core;

import app.tasks.ValueTask;

/**
 * Helpers of the MS45V live-data block (the reply to 21 F5): its header, its big-endian words,
 * the cylinder slots of its timing and knock bytes, and the channel lists that go with it.
 */
public final class FrameUtils {

    /**
     * Slot of cylinder 1..6 (index cylinder - 1) in the block's timing and knock bytes. The bytes
     * follow the firing order 1-5-3-6-2-4, the same +0, +4, +2, +5, +1, +3 pattern as the MS42
     * RAM addresses.
     */
    public static final int[] gearOrder = {0, 4, 2, 5, 1, 3};

    /** The known channels by id (a LinkedHashMap of Channel), built on first use. */
    public static final d.d_2 primaryFilter = new d.d_2(new ValueTask(18));

    /** The extra channels an MS45V block adds to MS45 logging (a List of Channel). */
    public static final d.d_2 secondaryFilter = new d.d_2(new ValueTask(19));

    private FrameUtils() {
    }

    /**
     * Header of an MS45V block: byte 0 the major and byte 1 the minor version of the block code,
     * byte 2 the calibration layout (0 = stock calibration). Null when the block is shorter than
     * its four header bytes or carries no version (major 0, or 0xFF from erased memory).
     */
    public static VersionInfo parseHeader(byte[] block) {
        if (block == null || block.length < 4) {
            return null;
        }
        int major = block[0] & 0xFF;
        if (major == 0 || major == 0xFF) {
            return null;
        }
        return new VersionInfo(major, block[1] & 0xFF, block[2] & 0xFF);
    }

    /** Big-endian unsigned 16-bit word at offset (bytes 0x12 0x34 give 0x1234). */
    public static int readUint16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /**
     * A channel from 0 to max with one decimal; mask bits reset defaults as in Channel's
     * constructor (64 = no decimals, 128 = no low warning). A unitless 0..1 channel is an on/off
     * flag.
     */
    public static Channel newChannel(String id, String title, String group, String unit, double max, int mask) {
        boolean flag = unit.isEmpty() && max == 1.0;
        return new Channel(id, title, group, unit, 0.0, max, 1, null, null, null, flag, mask);
    }
}
