package com.zalrelia.pages;

/**
 * The refusal text of a diagnostics job for a DME it can't run on, given the DME's name. Kind 0
 * is a job on the DME alone, kind 1 an EWS job (DME and EWS box).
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
        String name = (String) obj;
        q.h_2.f(name, "t");
        switch (this.kind) {
            case 0:
                return "This is an " + name + ". TuneDesk only reads the " + name + " for now, so " + this.what
                        + " isn't available for it. Only its ID was read.";
            default:
                return this.what + " isn't available for the " + ReadReports.displayType(name)
                        + " yet, so nothing was sent to the DME or the EWS box. Only its ID was read.";
        }
    }
}
