/*
 * Callback pair for the virtual dyno panel. Mode 0 arms a pull. Unless the panel is already
 * waiting for live data or measuring, it first starts the Live page when liveStatus reports false.
 * It then marks the panel as waiting, stamps liveStartedAt from the panel's clock, resets the pull
 * start and end markers to -1, and re-renders. Any other mode clears the recorded pulls, stops
 * waiting and re-renders. Both paths render through DynoPullPanel.render with the views and
 * updater captured here.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.ui.TextFitLinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class LiveViewToggleAction implements Function0 {
    // Selects which of the merged bodies runs
    public final int mode;
    public final DynoPullPanel state;
    public final TextFitLinearLayout provider;
    public final LinearLayout container;
    public final TextView statusView;
    public final TextView hint;
    public final q.n_2 updater;

    public LiveViewToggleAction(int i, LinearLayout linearLayout, TextView textView, TextView textView2, DynoPullPanel dynoPullPanel, TextFitLinearLayout textFitLinearLayout, q.n_2 ref) {
        this.mode = i;
        this.state = dynoPullPanel;
        this.provider = textFitLinearLayout;
        this.container = linearLayout;
        this.statusView = textView;
        this.hint = textView2;
        this.updater = ref;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                DynoPullPanel panel = this.state;
                boolean waitingForLive = panel.waitingForLive;
                MainActivity dynoPullPanel = panel.activity;
                // This guard makes mode 0 do nothing while a wait or a measurement is in progress,
                // so repeated calls do not restart the timing.
                if (!waitingForLive && !panel.measuring) {
                    // liveStatus is a supplier of a Boolean, and the Live view is started only
                    // when it returns false.
                    if (!((Boolean) panel.liveStatus.invoke()).booleanValue()) {
                        dynoPullPanel.logMessage("Virtual dyno: starting Live view for a pull");
                        MainScreen startDyno = dynoPullPanel.getLivePage();
                        // postStatusUpdate is skipped while the Live page reports that it is busy.
                        if (!startDyno.isBusy()) {
                            startDyno.postStatusUpdate();
                        }
                    }
                    DynoPullPanel dynoPullPanel2 = this.state;
                    dynoPullPanel2.waitingForLive = true;
                    // The clock supplies a Number, and its long value becomes the time the wait
                    // started.
                    dynoPullPanel2.liveStartedAt = ((Number) dynoPullPanel2.clock.invoke()).longValue();
                    DynoPullPanel dynoPullPanel3 = this.state;
                    // Both markers are reset to -1 so that values from an earlier pull are not
                    // carried into the new wait.
                    dynoPullPanel3.pullStartedAt = -1;
                    dynoPullPanel3.lastPullEnd = -1;
                    DynoPullPanel.render(this.provider, dynoPullPanel3, this.container, this.statusView, this.hint, this.updater);
                }
                return Unit.INSTANCE;
            default:
                DynoPullPanel panel2 = this.state;
                // Unlike mode 0, this path has no guard. It also runs mid-measurement and leaves
                // the measuring flag as it is.
                panel2.pulls.clear();
                panel2.waitingForLive = false;
                DynoPullPanel.render(this.provider, panel2, this.container, this.statusView, this.hint, this.updater);
                return Unit.INSTANCE;
        }
    }
}
