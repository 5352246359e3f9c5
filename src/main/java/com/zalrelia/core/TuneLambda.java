package com.zalrelia.core;

/**
 * The start value of a checksum block of a tune (the {@code init} of {@link Block}): the
 * little-endian word the CRC starts from, or null when that word isn't in the file. Kind 16 is
 * the boot block (word at 0x3FE6, as on the MS42), 17 the program block and 18 the calibration
 * block (the word 12 bytes into the program part at 0x10000 and into the tune, as the MS42's
 * partial files keep it). Kind 19 is the stored calibration monitor sum at 471036.
 */
public final class TuneLambda implements p.l_2 {
    public final int kind;

    public TuneLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object b(Object obj) {
        TuneData2 tune = (TuneData2) obj;
        switch (this.kind) {
            case 16:
                return wordAt(tune, 0x3FE6);
            case 17:
                return wordAt(tune, 0x10000 + 12);
            case 18:
                return wordAt(tune, tune.descriptor.baseAddress + 12);
            case 19: {
                Integer offset = tune.toOffset(471036);
                if (offset == null || tune.toOffset(471036 + 3) == null) {
                    return null;
                }
                return Integer.valueOf(tune.readDoubleWord(offset));
            }
            default:
                throw new IllegalArgumentException("TuneLambda kind " + this.kind);
        }
    }

    private static Integer wordAt(TuneData2 tune, int address) {
        Integer offset = tune.toOffset(address);
        if (offset == null || tune.toOffset(address + 1) == null) {
            return null;
        }
        return Integer.valueOf(tune.readWord(offset));
    }
}
