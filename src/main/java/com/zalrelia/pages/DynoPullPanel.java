/*
 * Holds the state of a dyno-pull session and redraws its panel from that state. The constructor
 * starts in one-pull mode with no stored pulls and -1 markers for both pull timestamps. The fields
 * are public and mutable. The static render rebuilds the preset buttons, the list of finished
 * pulls, the status and hint texts and the start button from those fields, and it can itself clear
 * waitingForLive. pullSpan gives a ranking score for a run.
 */
package com.zalrelia.pages;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.TextHelper;
import app.tasks.ValueTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.EnginePoint;
import com.zalrelia.core.Run;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DynoPullPanel {
    public final MainActivity activity;
    /**
     * Its a() result is cast to Boolean by render; the status texts treat true as Live view
     * running.
     */
    public final p.a_2 liveStatus;
    /**
     * Its a() result is read as a long and compared with liveStartedAt to time out the wait for
     * Live view.
     */
    public final p.a_2 clock;
    public final ViewFactory widgets;

    /**
     * Number of pulls per session: the presets in render select 1 or 3.
     */
    public int pullCount;
    /**
     * Holds Pull objects; render casts each element to Pull.
     */
    public final ArrayList pulls;

    public final e.n_2 times;
    public final e.n_2 frames;

    /**
     * -1 means no pull is running; render treats any value above 0 as a pull in progress.
     */
    public long pullStartedAt;
    public long lastPullEnd;
    public boolean measuring;

    /**
     * Set while a pull has been requested; render shows it as the wait for Live view or for the
     * driver to floor it, and clears it on timeout.
     */
    public boolean waitingForLive;
    public long liveStartedAt;

    public DynoPullPanel(MainActivity activity, p.a_2 liveStatus) {
        ValueTask clock = new ValueTask(21);
        this.activity = activity;
        this.liveStatus = liveStatus;
        this.clock = clock;
        this.widgets = activity.getUi();

        this.pullCount = 1;
        this.pulls = new ArrayList();
        this.times = new e.n_2();
        this.frames = new e.n_2();
        this.pullStartedAt = -1L;
        this.lastPullEnd = -1L;
    }

    /**
     * Rebuilds every part of the panel each time it runs, so it can be called after any state
     * change. The startButton holder must already contain the button, or it throws at the end.
     */
    public static final void render(LinearLayout presets, DynoPullPanel panel, LinearLayout pullList, TextView status, TextView hint, q.n_2 startButton) {
        p.a_2 liveStatus = panel.liveStatus;
        ArrayList pulls = panel.pulls;
        presets.removeAllViews();
        ViewFactory factory = panel.widgets;
        // Each preset is highlighted only when pullCount matches it exactly; both tasks get the
        // same views and differ only in their last argument, 0 or 1.
        presets.addView(factory.optionButton("1 pull", panel.pullCount == 1, ThemeColors.secondaryOrange, 1.0F, new StateResetTask(panel, presets, pullList, status, hint, startButton, 0)));
        presets.addView(panel.widgets.optionButton("3 pulls, averaged", panel.pullCount == 3, ThemeColors.secondaryOrange, 1.0F, new StateResetTask(panel, presets, pullList, status, hint, startButton, 1)));

        pullList.removeAllViews();
        int idx = 0;
        for (Object object : pulls) {
            int number = idx + 1;
            if (idx < 0) {
                e.r_2.u0();
                throw null;
            }
            Pull pull = (Pull) object;
            EnginePoint top = pull.run.peakMassPoint();
            // Every stored pull's run must have a peak point; a run without one makes render throw
            // here.
            kotlin.jvm.internal.Intrinsics.checkNotNull(top);
            String line = "Pull " + number + ": %.0f whp @ %,d rpm";
            Locale locale = Locale.US;
            // Locale.US gives a dot decimal and comma grouping, so 312.4 hp at 6200 rpm for pull 1
            // reads "Pull 1: 312 whp @ 6,200 rpm".
            String summary = String.format(locale, line, Arrays.copyOf(new Object[]{top.hp, (int) top.rpm}, 2));

            Number number0 = pull.gear;
            String gear = "";
            if (number0 != null) {
                int g = number0.intValue();
                String suffix = "th";
                // English ordinal suffixes: 11, 12 and 13 (also 111 to 113) keep "th"; otherwise
                // the last digit decides. So 1 gives "st", 22 gives "nd", 3 gives "rd", 12 and 24
                // give "th".
                int small = g % 100;
                if (!(11 <= small && small < 14)) {
                    small = g % 10;
                    if (small == 1) {
                        suffix = "st";
                    } else if (small == 2) {
                        suffix = "nd";
                    } else if (small == 3) {
                        suffix = "rd";
                    }
                }
                String labelled = TextHelper.appendTwoStrings(" · ", TextHelper.concatIntString(g, suffix), " gear");
                // If the helper returns null, the gear text stays empty.
                if (labelled != null) {
                    gear = labelled;
                }
            }

            String tail = (String) e.q_2.H0(pull.run.warnings);
            pullList.addView(factory.label(summary + gear, 15.0F, ThemeColors.textPrimary, true), factory.marginParams(6));
            // A non-null value from e.q_2.H0 on the run's warnings adds a smaller amber line under
            // that pull.
            if (tail != null) {
                pullList.addView(ViewFactory.labelWithDefaults(panel.widgets, "⚠ " + tail, 12.5F, ThemeColors.cautionAmber, 8), factory.marginParams(2));
            }
            idx = number;
        }
        // Empty in one-pull mode; otherwise built from the next pull's number, so with 2 pulls
        // stored it uses 3.
        String dynoLabel = panel.pullCount == 1 ? "" : TextHelper.appendInt(" ", pulls.size() + 1);

        // The status branches are checked in this order. This first one fires once the wait has
        // lasted more than 20000 clock units with Live view still off. Clearing waitingForLive
        // here means the timeout message shows once, and the next render falls through to the
        // later branches.
        if (panel.waitingForLive && !((Boolean) liveStatus.a()).booleanValue() && ((Number) panel.clock.a()).longValue() - panel.liveStartedAt > 20000) {
            panel.waitingForLive = false;
            status.setText("Couldn't start Live view");
            hint.setText("Check the cable (or the adapter's Wi-Fi) and that the key is ON, then tap Start dyno pull again.");
        } else if (panel.waitingForLive && !((Boolean) liveStatus.a()).booleanValue()) {
            status.setText("Starting Live view…");
            hint.setText("Connecting to the DME.");
        } else if (panel.measuring) {
            status.setText("Measuring…");
            hint.setText("");
        } else if (panel.pullStartedAt > 0) {
            status.setText("● Pull in progress");
            hint.setText("Hold it flat to near redline, then lift.");
        } else if (panel.waitingForLive) {
            status.setText(panel.pullCount == 1 ? "Ready: floor it" : TextHelper.joinTwoIntsThreeStrings(pulls.size() + 1, panel.pullCount, "Ready for pull ", " of ", ": floor it"));
            hint.setText("Put it in 3rd (4th on a fast car), around 2,500 rpm, then floor it to near redline and lift. Same gear and the same stretch of road for every pull.");
        } else if (!pulls.isEmpty()) {
            status.setText(TextHelper.joinTwoIntsThreeStrings(pulls.size(), panel.pullCount, "Pull ", " of ", " done"));
            hint.setText("Get back in position, then tap Start dyno pull" + dynoLabel + ".");
        } else {
            status.setText("Get in position");
            hint.setText("Tap Start dyno pull when you're ready." + (((Boolean) liveStatus.a()).booleanValue() ? "" : " Live view turns on by itself.") + " Or use a saved log below.");
        }

        Button saved = (Button) startButton.b;
        if (saved != null) {
            saved.setText(panel.waitingForLive ? "Waiting for the pull…" : TextHelper.appendTwo("▶  Start dyno pull", dynoLabel));
            Button ready = (Button) startButton.b;
            if (ready != null) {
                // The button is enabled only when the panel is neither waiting for a pull nor
                // measuring one.
                ViewFactory.setButtonEnabled(ready, !panel.waitingForLive && !panel.measuring);
                return;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("startBtn");
            throw null;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("startBtn");
        throw null;
    }

    /**
     * Score used to rank runs. It is the difference between the rpm of the points returned by
     * e.q_2.L0 and e.q_2.G0, plus an offset. For example, 6800 and 2600 rpm give 4200 with a
     * matching "slipping" warning, or 104200 without one. The run must have points for those
     * lookups.
     */
    public static final double pullSpan(Run run) {
        List warns = run.warnings;
        List pts = run.points;
        // Runs without a "slipping" warning get a large bonus so they rank first
        double off = 100000.0;
        if (!warns.isEmpty()) {
            Iterator it = warns.iterator();
            while (it.hasNext()) {
                // One warning that passes the check against "slipping" is enough to drop the
                // offset, so the loop stops at the first one.
                if (w.g_2.B((String) it.next(), "slipping", false)) {
                    off = 0.0;
                    break;
                }
            }
        }
        return ((EnginePoint) e.q_2.L0(pts)).rpm - ((EnginePoint) e.q_2.G0(pts)).rpm + off;
    }
}
