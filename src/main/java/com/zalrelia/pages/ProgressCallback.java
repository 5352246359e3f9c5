/*
 * Turns per-stage progress reports from a multi-stage read into one overall fraction. The done
 * holder accumulates the lengths of the stages already finished, each found in stages by its
 * label. The fraction is then the done total plus the current part, divided by total. The
 * verification pass "Reading again to check" is instead measured on its own part and stage total.
 * Every call posts a ProgressUpdater to the UI thread.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ReadSpan;

import java.util.Iterator;
import java.util.List;

public final class ProgressCallback implements p.q_2 {
    public final q.n_2 lastLabel;
    public final ConnectTunePage host;
    public final q.m_2 done;
    public final List stages;
    public final int total;

    public ProgressCallback(q.n_2 lastLabel, ConnectTunePage host, q.m_2 done, List stages, int total) {
        this.lastLabel = lastLabel;
        this.host = host;
        this.done = done;
        this.stages = stages;
        this.total = total;
    }

    @Override
    public final Object a(Object labelArg, Object partArg, Object totalArg) {
        String label = (String) labelArg;
        int part = ((Integer) partArg).intValue();
        int stageTotal = ((Integer) totalArg).intValue();
        ConnectTunePage host = this.host;
        MainActivity activity = host.activity;

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label, "label");
        double fraction = 0.0;
        if (label.equals("Reading again to check")) {
            // The label is logged only when it changes, so repeated reports for the same stage do
            // not fill the log.
            if (!label.equals(lastLabel.b)) {
                lastLabel.b = label;
                activity.logMessage(label);
            }
            // A stage total of 0 counts as complete (1.0) rather than dividing by zero.
            fraction = stageTotal > 0 ? part / (double) stageTotal : 1.0;
        } else {
            if (!label.equals(lastLabel.b)) {
                CharSequence lastText = (CharSequence) lastLabel.b;
                // lastLabel.b must hold a non-null string; empty means no earlier stage, so
                // nothing is added on the first call.
                if (lastText.length() > 0) {
                    q.m_2 doneHolder = done;
                    int base = doneHolder.a;
                    Iterator iter = stages.iterator();
                    Object match;
                    while (true) {
                        if (!iter.hasNext()) {
                            match = null;
                            break;
                        }
                        match = iter.next();
                        // If no stage has the previous label, the loop ends with null and 0 is
                        // added.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(((ReadSpan) match).label, lastLabel.b))
                            break;
                    }
                    ReadSpan completed = (ReadSpan) match;
                    // Example: stages A = 100 and B = 50, total 150. Part 40 of A gives 40/150.
                    // The first B report with part 10 adds A's 100 first, giving 110/150.
                    doneHolder.a = base + (completed != null ? completed.length : 0);
                }
                lastLabel.b = label;
                activity.logMessage(label);
            }
            int overall = done.a + part;
            // total must be positive; with 0 the double division yields infinity or NaN.
            fraction = overall / (double) total;
        }

        activity.runOnUiThread(new ProgressUpdater(host, fraction, label));
        return kotlin.Unit.INSTANCE;
    }
}
