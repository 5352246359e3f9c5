/*
 * Flips the live panel between shown and hidden and runs the task in taskHolder. It then refreshes
 * the playback controls, the live button text and the log button from the screen's state. The
 * pending poll is always cancelled, and it is posted again 4 seconds later only if the panel ended
 * up visible.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.ui.GrowButton;
import app.tasks.UiTask;

/**
 * Shows or hides the live panel and restarts its delayed poll while the panel is visible.
 */
public final class LiveToggleClickListener implements View.OnClickListener {

    public final LinearLayout panel;
    public final q.n_2 taskHolder;
    public final q.n_2 buttonHolder;
    public final MainScreen screen;
    public final UiTask pollRunnable;
    public final LinearLayout controls;
    public final TextView statusLabel;
    public final TextView hintLabel;
    public final TextView valueLabel;
    public final SeekBar rateBar;
    public final q.n_2 rateHolder;
    public final q.n_2 restartHolder;

    public LiveToggleClickListener(LinearLayout linearLayout, q.n_2 taskHolder, q.n_2 buttonHolder, MainScreen mainScreen, UiTask pollRunnable, LinearLayout linearLayout2, TextView textView, TextView textView2, TextView textView3, SeekBar seekBar, q.n_2 rateHolder, q.n_2 restartHolder) {
        this.panel = linearLayout;
        this.taskHolder = taskHolder;
        this.buttonHolder = buttonHolder;
        this.screen = mainScreen;
        this.pollRunnable = pollRunnable;
        this.controls = linearLayout2;
        this.statusLabel = textView;
        this.hintLabel = textView2;
        this.valueLabel = textView3;
        this.rateBar = seekBar;
        this.rateHolder = rateHolder;
        this.restartHolder = restartHolder;
    }

    @Override
    public final void onClick(View view) {
        // 0 is VISIBLE and 8 is GONE. Any state other than visible, INVISIBLE included, becomes
        // visible.
        this.panel.setVisibility(this.panel.getVisibility() == 0 ? 8 : 0);
        ((p.a_2) this.taskHolder.b).a();
        MainScreen.updatePlaybackControls(this.screen, this.controls, this.panel, this.statusLabel, this.hintLabel, this.valueLabel, this.rateBar, this.rateHolder);
        // buttonHolder.b must already hold a GrowButton. Its text follows screen.live, not the
        // panel's visibility.
        GrowButton button = (GrowButton) this.buttonHolder.b;
        MainScreen mainScreen = this.screen;
        button.setText(mainScreen.live ? "■ Stop" : "▶ Live");
        MainScreen.updateLogButton(mainScreen, this.restartHolder);
        // Removing before posting means repeated taps never leave two polls queued.
        this.screen.handler.removeCallbacks(this.pollRunnable);
        if (this.panel.getVisibility() == 0) {
            this.screen.handler.postDelayed(this.pollRunnable, 4000L);
        }
    }
}
