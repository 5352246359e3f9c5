/*
 * Progress callback for a DS2 flash. Each report of stage, current count and total count becomes
 * overall progress across the stage list, and the label, bar and percent update is posted to the
 * UI thread. During an erase stage with erase timing on, it stores the current time in the shared
 * startTime, which goes to the update along with the erase countdown ticker; any other report
 * resets startTime to 0.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Ds2Flasher$Stage;

import java.util.concurrent.atomic.AtomicLong;

public final class Ds2ProgressCallback implements p.q_2 {

    public final Ds2Flasher$Stage[] stages;
    public final boolean eraseTiming;
    public final AtomicLong startTime;
    public final FlashPage host;
    public final TextView stageLabel;
    public final ProgressBar progressBar;
    public final TextView percentLabel;
    public final EraseCountdownTicker listener;

    public Ds2ProgressCallback(Ds2Flasher$Stage[] stageArr, boolean z, AtomicLong atomicLong, FlashPage flashPage, TextView textView, ProgressBar progressBar, TextView textView2, EraseCountdownTicker eraseCountdownTicker) {
        this.stages = stageArr;
        this.eraseTiming = z;
        this.startTime = atomicLong;
        this.host = flashPage;
        this.stageLabel = textView;
        this.progressBar = progressBar;
        this.percentLabel = textView2;
        this.listener = eraseCountdownTicker;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        MainActivity activity = host.activity;
        Ds2Flasher$Stage st = (Ds2Flasher$Stage) obj;
        int cur = ((Number) obj2).intValue();
        int tot = ((Number) obj3).intValue();
        // A total of 0 counts as no progress within the stage, which avoids dividing by zero.
        double stageLocal = tot > 0 ? ((double) cur) / ((double) tot) : 0.0d;
        // The fraction done in this stage is added to the stage's position; with 5 stages, stage 2
        // at 50 of 100 gives 2.5, and 2.5 / 4 = 0.625 before n.o.d with bounds 0 and 1.
        double stageIdx = ((double) e.o.z0(stages, st)) + stageLocal;
        int stageCount = stages.length;
        double pct = n.o.d(stageIdx / ((double) (stageCount - 1)), 0.0d, 1.0d);
        boolean isErase = this.eraseTiming && (st == Ds2Flasher$Stage.ERASE_PROGRAM || st == Ds2Flasher$Stage.ERASE_CAL);
        long stageStart = isErase ? System.currentTimeMillis() : 0L;
        startTime.set(stageStart);
        activity.runOnUiThread(new FlashProgressUpdater(stageLabel, st, tot, cur, progressBar, pct, percentLabel, isErase, listener));
        // The stage label is logged whenever a report arrives with count 0.
        if (cur == 0) {
            activity.logMessage(st.getLabel());
        }
        return kotlin.Unit.INSTANCE;
    }
}
