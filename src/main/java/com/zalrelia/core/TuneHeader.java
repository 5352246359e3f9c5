package com.zalrelia.core;

/**
 * The header of an MS41 tune: its calibration id, the compatibility id it shares with its
 * program, and whether it is an early (non-flash, MS41.0) tune.
 */
public final class TuneHeader {

    /** The 8-character calibration id. */
    public final String calId;

    /** The 4-digit compatibility id; a program and its tune carry the same one. */
    public final String compat;

    /** True for an early MS41.0 tune, which has the alternate header and can't be flashed. */
    public final boolean nonFlash;

    /** Same as {@link #compat}. */
    public final String compatId;

    /** Same as {@link #nonFlash}. */
    public final boolean early;

    public TuneHeader(String compat, String calId, boolean nonFlash) {
        this.calId = calId;
        this.compat = compat;
        this.nonFlash = nonFlash;
        this.compatId = compat;
        this.early = nonFlash;
    }
}
