/*
 * Converts the flasher's reports of stage, done and total into one overall fraction from 0 to 1.
 * Each stage ordinal owns a fixed band or a fixed point of the bar. The fraction reached in stage
 * 6 is kept in the shared state and reused by stages 4, 5 and 7. The display update is posted to
 * the UI thread, and a stage's label is logged whenever a report arrives with done at 0.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Mss54Flasher$Stage;

/**
 * Turns the flasher's per-stage progress into one overall fraction for the progress bar.
 */
public final class FlashProgressListener implements p.q_2 {
    public final M3FlashPage screen;
    public final q.k_2 state;
    public final TextView percentView;
    public final ProgressBar progressBar;
    public final TextView stageView;

    public FlashProgressListener(M3FlashPage m3FlashPage, q.k_2 state, TextView percentView, ProgressBar progressBar, TextView stageView) {
        this.screen = m3FlashPage;
        this.state = state;
        this.percentView = percentView;
        this.progressBar = progressBar;
        this.stageView = stageView;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        MainActivity activity = this.screen.activity;
        Mss54Flasher$Stage st = (Mss54Flasher$Stage) obj;
        int done = (Integer) obj2;
        int total = (Integer) obj3;
        // A total of zero or less gives 0 instead of dividing by zero.
        double inPhase = total > 0 ? (double) done / total : 0.0d;
        double overall;
        switch (st.ordinal()) {
            case 0:
                overall = 0.02d;
                break;
            case 1:
                // Stage 1 fills 0.03 to 0.40; for example, 50 of 200 gives 0.25 × 0.37 + 0.03 =
                // 0.1225.
                overall = inPhase * 0.37d + 0.03d;
                break;
            case 2:
                overall = 0.4d;
                break;
            case 3:
                overall = 0.42d;
                break;
            case 4:
            case 5:
            case 7:
                // These stages reuse the fraction last reported by stage 6.
                inPhase = this.state.a;
                overall = inPhase * 0.35d + 0.45d;
                break;
            case 6:
                // Stage 6 fills 0.45 to 0.80 and stores its fraction for the stages that reuse it.
                this.state.a = inPhase;
                overall = inPhase * 0.35d + 0.45d;
                break;
            case 8:
                // Stage 8 fills 0.80 to 0.98; done equal to total gives 0.98.
                overall = inPhase * 0.18d + 0.8d;
                break;
            case 9:
                overall = 0.99d;
                break;
            case 10:
                overall = 1.0d;
                break;
            default:
                // An ordinal outside 0 to 10 throws instead of moving the bar.
                throw new d.a_2();
        }
        activity.runOnUiThread(new ProgressUpdater2(this.percentView, st, total, done, this.progressBar, overall, this.stageView, 1));
        // This fires whenever a report comes with done at 0, which can be more than once per
        // stage.
        if (done == 0) {
            activity.logMessage(st.getLabel());
        }
        return kotlin.Unit.INSTANCE;
    }
}
