/*
 * Carries a check's outcome for display. The Object-typed fields let one class hold either an EWS
 * pairing result with a string detail and car, or a data-source probe with a set of details and a
 * numeric value.
 */
package com.zalrelia.core;

import java.util.List;
import java.util.Set;
import app.tasks.TextHelper;

/**
 * What a check produced: the verdict, a one-line summary, an optional
 * detail, the findings it was built from, and the car it describes.
 */
public final class StatusReport {

    public final Object pairing;
    public final String line;
    public final Object detail;
    public final List evidence;
    public final Object car;

    public StatusReport(EwsStatus.Pairing pairing, String line, String detail, List evidence, String car) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pairing, "pairing");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "line");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(evidence, "evidence");
        this.pairing = pairing;
        this.line = line;
        this.detail = detail;
        this.evidence = evidence;
        this.car = car;
    }

    /**
     * The arguments arrive in a different order from the first constructor, and only the probe is
     * null-checked.
     */
    public StatusReport(DataSource probe, Set detail, String line, Double car, List evidence) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(probe, "p");
        this.pairing = probe;
        this.detail = detail;
        this.line = line;
        this.car = car;
        this.evidence = evidence;
    }

    public String render() {
        // A null detail leaves just the line; otherwise the detail's text goes on a new line after
        // it.
        String str = this.detail != null ? String.valueOf(this.detail) : null;
        String Concat = str != null ? "\n".concat(str) : "";
        return TextHelper.concatStrings(this.line, Concat);
    }

}
