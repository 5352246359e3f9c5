package com.zalrelia.core;

import app.tasks.FunctionDispatcher;

import java.util.List;

/**
 * MS42 RAM regions read for stock live data: the primary blocks every sample, one secondary group
 * per sample in turn.
 */
public final class AddressTables {

    /** Engine speed, air mass, load, throttle, pedal, manifold pressure, speed and ignition. */
    public static final List<ReadRequest> primaryBlocks = e.o.n0(new ReadRequest[]{
            new ReadRequest(0xFA22, 0x20),
            new ReadRequest(0xFA44, 0x0C),
            new ReadRequest(0xFAB6, 2),
            new ReadRequest(0xE0AA, 2),
            new ReadRequest(0xE064, 2),
            new ReadRequest(0xC442, 1),
            new ReadRequest(0xE53D, 6)});

    /** Temperatures and knock; injection and lambda; VANOS, fan, octane and load inputs. */
    public static final List<List<ReadRequest>> secondaryBlocks = e.o.n0(new List[]{
            e.o.n0(new ReadRequest[]{
                    new ReadRequest(0xC326, 1),
                    new ReadRequest(0xC422, 5),
                    new ReadRequest(0xC464, 6)}),
            e.o.n0(new ReadRequest[]{
                    new ReadRequest(0xE144, 2),
                    new ReadRequest(0xE340, 2),
                    new ReadRequest(0xE39E, 2),
                    new ReadRequest(0xE42A, 2),
                    new ReadRequest(0xE488, 2)}),
            e.o.n0(new ReadRequest[]{
                    new ReadRequest(0xCE3E, 1),
                    new ReadRequest(0xD090, 1),
                    new ReadRequest(0xD1FE, 1),
                    new ReadRequest(0xFA99, 1),
                    new ReadRequest(0xFB16, 2),
                    new ReadRequest(0xFC9C, 4)})});

    private AddressTables() {
    }

    /** The little-endian word at addr from the loaded bytes, or null when either byte is missing. */
    public static Integer readWord16(FunctionDispatcher bytes, int addr) {
        Integer lo = (Integer) bytes.invoke(addr);
        Integer hi = (Integer) bytes.invoke(addr + 1);
        if (lo == null || hi == null) {
            return null;
        }
        return (hi << 8) | lo;
    }
}
