package com.zalrelia.pages;

import android.app.AlertDialog;

import app.tasks.FlashHelpers;
import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.ChannelEntry;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Run;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayout;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.Weather;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 2 averages the live dyno pulls of the panel into one sheet under the weather it is given
 * (null: none). Kind 3 adds a gauge for the picked channel to the cluster column "where", after
 * asking for its look when the channel has more than one. Kind 4 puts the picked channel into an
 * LCD field. Kinds 3 and 4 do nothing once the screen has moved on to another layout. Kind 1 is
 * the error end of an MS45 flash job that never got to the DME: its progress dialog goes, and
 * Flash can be pressed again.
 */
public final class DismissRunListener implements p.l_2 {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final ArrayList pulls;

    public DismissRunListener(DynoPullPanel panel, DynoCar car, VehicleSetup setup, DeviceSession session, int kind) {
        this.kind = kind;
        this.owner = panel;
        this.first = car;
        this.second = setup;
        this.third = session;
        // The panel clears its pulls once the sheet is shown; the weather button needs them later.
        this.pulls = new ArrayList(panel.pulls);
    }

    public DismissRunListener(FlashPanel panel, AlertDialog progress, q.j_2 cancel, Ms45Ident ident) {
        this.kind = 1;
        this.owner = panel;
        this.first = progress;
        this.second = cancel;
        this.third = ident;
        this.pulls = null;
    }

    public DismissRunListener(MainScreen screen, DynoHelper layout, Object target, Skin skin, int kind) {
        this.kind = kind;
        this.owner = screen;
        this.first = layout;
        this.second = target;
        this.third = skin;
        this.pulls = null;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 1: {
                FlashPanel panel = (FlashPanel) this.owner;
                AlertDialog progress = (AlertDialog) this.first;
                Throwable error = (Throwable) obj;
                // The flash job checks this flag, so nothing more is sent after an error.
                ((q.j_2) this.second).a = true;
                MainActivity activity = panel.activity;
                activity.runOnUiThread(() -> {
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {
                        // The window may already be gone.
                    }
                    panel.flashInProgress = false;
                    LogService.notifier.keepAlive(activity, "flash", false);
                    String why = error != null && error.getMessage() != null ? error.getMessage() : "The flash stopped.";
                    activity.logMessage("MS45 flash failed: " + why);
                    if (activity.isAlive()) {
                        activity.showMessage("\u2718 MS45 flash stopped", why);
                    }
                    panel.refreshPanel();
                });
                return kotlin.Unit.INSTANCE;
            }
            case 2:
                return averageSheet((Weather) obj);
            case 3: {
                MainScreen screen = (MainScreen) this.owner;
                DynoHelper layout = (DynoHelper) this.first;
                String where = (String) this.second;
                Skin skin = (Skin) this.third;
                String channel = (String) obj;
                if (channel == null || screen.skinConfig != layout) {
                    return kotlin.Unit.INSTANCE;
                }
                EditListener add = new EditListener(layout, where, channel, screen, skin);
                List looks = SkinLayoutKt.looksFor(channel);
                if (looks.size() <= 1) {
                    add.b(looks.isEmpty() ? SkinLayoutKt.defaultLook(channel) : looks.get(0));
                    return kotlin.Unit.INSTANCE;
                }
                String[] names = new String[looks.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = ((SkinLayout.Look) looks.get(i)).getLabel();
                }
                new AlertDialog.Builder(screen.activity).setTitle("Look")
                        .setItems(names, (dialog, which) -> add.b(looks.get(which)))
                        .setNegativeButton("Cancel", null).show();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                MainScreen screen = (MainScreen) this.owner;
                DynoHelper layout = (DynoHelper) this.first;
                ChannelEntry field = (ChannelEntry) this.second;
                Skin skin = (Skin) this.third;
                String channel = (String) obj;
                if (channel != null && screen.skinConfig == layout) {
                    field.channelName = channel;
                    screen.applySkin(skin, null);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    /** A pull that can't be worked out ends in Dyno$Fail, thrown undeclared as the callers expect. */
    public final Sheet averageSheet(Weather weather) {
        DynoPullPanel panel = (DynoPullPanel) this.owner;
        DynoCar car = (DynoCar) this.first;
        VehicleSetup setup = (VehicleSetup) this.second;
        DeviceSession session = (DeviceSession) this.third;
        ArrayList runs = new ArrayList(this.pulls.size());
        for (Object item : this.pulls) {
            Pull pull = (Pull) item;
            Integer gear = pull.edited ? pull.gear : pull.segment.gear;
            try {
                runs.add(FlashHelpers.computePull(pull.times, pull.samples, pull.segment.startMs, pull.segment.endMs,
                        session, weather, DynoHelper.pullLabel(pull), gear, pull.autoCorrect));
            } catch (com.zalrelia.core.Dyno$Fail fail) {
                throw DismissRunListener.<RuntimeException>sneaky(fail);
            }
        }
        Run average = FlashHelpers.averagePulls("Average of " + runs.size() + " live pulls", runs);
        DynoHelper helper = new DynoHelper(panel.activity, 4);
        return new Sheet(CsvLogParser.buildDynoFileName(), System.currentTimeMillis(), average.label,
                helper.describeCar(car, setup), helper.describeRun(car, setup, average, weather), "Live data",
                TuneUtil.singleList(average));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
