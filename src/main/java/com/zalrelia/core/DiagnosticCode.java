package com.zalrelia.core;

import java.util.List;

/**
 * One MS45 fault code of the DtcCatalog: its text, the symptom text ids picked by the status bits,
 * and the freeze-frame field ids stored with it.
 */
public final class DiagnosticCode {
    public final String name;
    public final List statusIds;
    public final List extras;

    public DiagnosticCode(String name, List statusIds, List extras) {
        this.name = name;
        this.statusIds = statusIds;
        this.extras = extras;
    }
}
