/*
 * Self-rescheduling one-second tick that does one of two jobs, chosen by kind. Kind 0 counts down
 * a dialog button's label and enables the button at zero. Any other kind keeps refreshing the main
 * screen's log button while the same cluster settings view stays current. Each tick reposts itself
 * after 1000 ms, and the chain ends as soon as a stop condition skips the repost.
 */
package app.tasks;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.ui.ClusterView;

public final class CountdownTask implements Runnable {
    public final int kind;
    public final Object dialog;
    public final KeyEvent.Callback activity;
    public final Object view;
    public final Object extra;

    public CountdownTask(Object dialog, KeyEvent.Callback activity, Object view, Object extra, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                q.m_2 remaining = (q.m_2) this.view;
                Button button = (Button) this.extra;
                // Once the dialog is dismissed the tick returns without reposting, which ends the
                // countdown.
                if (((AlertDialog) this.dialog).isShowing()) {
                    MainActivity self = (MainActivity) this.activity;
                    // While busy3 is set the tick is dropped with no repost, and nothing is parked
                    // in pendingResume.
                    if (!self.busy3) {
                        if (!self.askedUsb) {
                            // Resumed later, once the activity is ready again
                            self.pendingResume = this;
                            return;
                        }
                        int value = remaining.a;
                        self.countdownSeconds = value;
                        // With a starting at 3 the button reads Continue in 3, then 2, then 1, one
                        // second apart. At 0 it is enabled and reads Continue. countdownSeconds
                        // always holds the value just shown.
                        if (value <= 0) {
                            button.setEnabled(true);
                            button.setText("Continue");
                            return;
                        } else {
                            button.setText("Continue in ".concat(String.valueOf(value)));
                            remaining.a--;
                            button.postDelayed(this, 1000L);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                MainScreen self2 = (MainScreen) this.dialog;
                // The loop lives only while this ClusterView is still the screen's
                // clusterSettings. Once it has been replaced, no repost happens.
                if (self2.clusterSettings == ((ClusterView) this.activity)) {
                    // 0 is View.VISIBLE. A hidden layout skips the update but keeps ticking.
                    if (((LinearLayout) this.view).getVisibility() == 0) {
                        MainScreen.updateLogButton(self2, (q.n_2) this.extra);
                    }
                    self2.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
        }
    }
}
