package com.zalrelia.ui;

import com.zalrelia.core.Run;

/** A {@link Run} paired with an int delay. */
public final class TimedTask {
    public final Run run;
    public final int color;

    /**
     * Both fields are final, so the pairing is fixed once built.
     */
    public TimedTask(Run run, int delayMs) {
        this.run = run;
        this.color = delayMs;
    }
}
