package com.zalrelia.core;

import java.io.File;
import java.util.Map;

/**
 * One-argument callbacks selected by kind: the newest-first sort key of backup files (2; ResultMapper
 * 27 breaks ties by name), line writers for the small key=value state files (4, 8), the address
 * mapping of the fixed MS42 calibration descriptor (13).
 */
public final class ConversionFunction2 implements p.l_2 {
    /** Picks the callback; see the class comment. */
    public final int kind;

    public ConversionFunction2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object b(Object obj) {
        switch (this.kind) {
            case 2:
                // Newest file first: the negated modification time sorts ascending.
                return Long.valueOf(-((File) obj).lastModified());
            case 4: {
                // One "unitKey=path" line of the backup list, read back by BackupList.readMap.
                Map.Entry entry = (Map.Entry) obj;
                return entry.getKey() + "=" + entry.getValue() + "\n";
            }
            case 8: {
                // One "halfWritten.<unit>=<count>" line of the MS41 flash state file.
                Map.Entry entry = (Map.Entry) obj;
                return "halfWritten." + entry.getKey() + "=" + entry.getValue() + "\n";
            }
            case 13: {
                // Partial files start at DME address 0x48000, so calibration addresses
                // 0x48000..0x4FFFF become file offsets 0..0x7FFF; anything else rejects the table.
                int address = ((Integer) obj).intValue();
                if (address >= 0x48000 && address < 0x50000) {
                    return Integer.valueOf(address - 0x48000);
                }
                return null;
            }
            default:
                throw new IllegalArgumentException("ConversionFunction2 kind " + this.kind);
        }
    }
}
