package com.zalrelia.core;

/**
 * One checksum check of an MS41 image: its title, whether it passed, the detail shown, and whether
 * this DME has the check switched off. Each flag is readable under two names: blocking / active
 * (passed) and recoverable / limited (not checked by this DME).
 */
public final class Diagnostic {
    public final String title;
    /** True when the check passed. */
    public final boolean blocking;
    public final String detail;
    /** True when this DME does not run the check, so a mismatch does not count. */
    public final boolean recoverable;
    /** Same as blocking: the check passed. */
    public final boolean active;
    /** Same as recoverable: the check is off in this DME. */
    public final boolean limited;

    public Diagnostic(String title, boolean passed, String detail, boolean switchedOff) {
        this.title = title;
        this.blocking = passed;
        this.detail = detail;
        this.recoverable = switchedOff;
        this.active = passed;
        this.limited = switchedOff;
    }
}
