package com.zalrelia.pages;

/**
 * The refusal text of a diagnostics job for a DME it can't run on, given the DME's name. Kind 0
 * is a job on the DME alone, kind 1 an EWS job (DME and EWS box). Kind 2 is the work of a clear of
 * codes read from the DME named what: run with an MS4X on the cable, it refuses.
 */
public final class UnavailableText implements p.l_2 {
    public final String what;
    public final int kind;

    public UnavailableText(String what, int kind) {
        this.what = what;
        this.kind = kind;
    }

    @Override
    public final Object b(Object obj) {
        if (this.kind == 2) {
            throw UnavailableText.<RuntimeException>sneaky(new DmeTools.JobRefused("Clear codes", "This isn't the "
                    + ReadReports.displayType(this.what) + " these codes came from, so nothing was cleared. Read codes again. Only its ID was read."));
        }
        String name = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "t");
        switch (this.kind) {
            case 0:
                return "This is an " + name + ". TuneDesk only reads the " + name + " for now, so " + this.what
                        + " isn't available for it. Only its ID was read.";
            default:
                return this.what + " isn't available for the " + ReadReports.displayType(name)
                        + " yet, so nothing was sent to the DME or the EWS box. Only its ID was read.";
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
