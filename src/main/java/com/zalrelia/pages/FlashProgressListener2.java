/*
 * Progress callback for the MS41 flash. Each call stores the current stage in st.b and posts
 * done/total to the progress views on the UI thread. It also logs the stage label whenever done is
 * 0. It always returns Unit.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms41Flasher$Stage;

import java.util.List;

public final class FlashProgressListener2 implements p.q_2 {
    public final q.n_2 st;
    public final Ms41FlashPages holder;
    public final List logLines;
    public final TextView txtStatus;
    public final ProgressBar barFlash;
    public final TextView txtFlashSub;

    public FlashProgressListener2(q.n_2 st, Ms41FlashPages holder, List logLines,
            TextView txtStatus, ProgressBar barFlash, TextView txtFlashSub) {
        this.st = st;
        this.holder = holder;
        this.logLines = logLines;
        this.txtStatus = txtStatus;
        this.barFlash = barFlash;
        this.txtFlashSub = txtFlashSub;
    }

    @Override
    public final Object a(Object o1,
            Object o2,
            Object o3) {
        final Ms41Flasher$Stage stage = (Ms41Flasher$Stage) o1;
        // Unboxing throws NullPointerException if either count is null.
        final int done = (Integer) o2;
        final int total = (Integer) o3;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "st");
        // st.b is updated on the calling thread before the UI update is posted, so the queued
        // update reads the newest stage.
        st.b = stage;
        final MainActivity act = holder.activity;
        final ProgressBar bar = barFlash;
        final TextView msg = txtStatus;
        final TextView sub = txtFlashSub;
        final List lines = logLines;
        final q.n_2 stRef = st;
        // Android views may only be touched on the UI thread, so the bar, texts and log list are
        // updated from there.
        act.runOnUiThread(new Runnable() { @Override public void run() {
                                               Ms41FlashPages.updateProgress(done, total, bar, msg, sub, lines, stRef);
                                           } });
        // done == 0 marks a stage's start, so the label is logged when a stage begins rather than
        // on every progress step.
        if (done == 0) {
            act.logMessage(stage.getLabel());
        }
        return kotlin.Unit.INSTANCE;
    }
}
