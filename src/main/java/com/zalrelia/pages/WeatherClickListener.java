/*
 * Packs the captured values of three different screen actions into one Function0. Each constructor
 * fixes kind and stores its arguments in the shared Object fields, and invoke casts them back by
 * kind. Kind 0 builds and shows the weather correction dialog, kind 1 sets a gauge look and
 * rebuilds the gauge editor, and kind 2 updates the playback controls. Each constructor maps
 * arguments to fields differently, so a change to one constructor must match the casts in its
 * branch of invoke.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.core.SkinLayout;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.ThemeColors;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class WeatherClickListener implements Function0 {
    // 0 = weather correction dialog, 1 = pick a gauge look, 2 = refresh playback controls
    public final int kind;
    /**
     * Holds the DynoHelper for kind 0, the SkinSettings item for kind 1 and the MainScreen for
     * kind 2. The other Object fields are reused the same way, so each field's meaning depends on
     * kind.
     */
    public final Object host;
    public final Object value;
    public final q.n_2 stateRef;
    public final Object target;
    public final Object extra;
    public final Object owner;
    public final Object label;
    public final View view;
    public final LinearLayout layout;

    /**
     * In kind 0, pressure may be null and then falls back to a standard value in the dialog.
     */
    public WeatherClickListener(DynoHelper model, Double pressure, q.n_2 stateRef, p.l_2 onResult,
            q.j_2 flag, Reading report, GrowButton first, GrowButton second, LinearLayout layout) {
        this.kind = 0;
        this.host = model;
        this.value = pressure;
        this.stateRef = stateRef;
        this.target = onResult;
        this.extra = flag;
        this.owner = report;
        this.label = first;
        this.view = second;
        this.layout = layout;
    }

    public WeatherClickListener(MainScreen screen, ClusterView cluster, LinearLayout layout, LinearLayout row,
            TextView first, TextView second, TextView third, SeekBar seekBar, q.n_2 stateRef) {
        this.kind = 2;
        this.host = screen;
        this.value = cluster;
        this.layout = layout;
        this.target = row;
        this.extra = first;
        this.owner = second;
        this.label = third;
        this.view = seekBar;
        this.stateRef = stateRef;
    }

    public WeatherClickListener(SkinSettings item, SkinLayout.Look look, MainScreen screen, Skin skin,
            LinearLayout layout, DynoHelper model, q.n_2 stateRef, String id, ClusterView cluster) {
        this.kind = 1;
        this.host = item;
        this.value = look;
        this.target = screen;
        this.extra = skin;
        this.layout = layout;
        this.owner = model;
        this.stateRef = stateRef;
        this.label = id;
        this.view = cluster;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    DynoHelper model = (DynoHelper) this.host;
                    Double pressure = (Double) this.value;
                    p.l_2 onResult = (p.l_2) target;
                    q.j_2 flag = (q.j_2) this.extra;
                    Reading report = (Reading) this.owner;
                    GrowButton first = (GrowButton) this.label;
                    GrowButton second = (GrowButton) this.view;
                    // The apply step shared by the neutral button and the show listener, built
                    // from the captured state and views.
                    ContinuationTask apply = new ContinuationTask(stateRef, onResult, flag, model, report, first,
                            second, this.layout);
                    ViewFactory views = (ViewFactory) model.state;
                    // The dialog body is a column from the ViewFactory held in model.state.
                    ViewGroup group = views.column(20, 6);
                    group.addView(ViewFactory.label(views,
                            "SAE weather correction evens out hot / cold days and altitude, so runs on different days compare fairly. It needs the outside air temperature when you made the pull.",
                            12.5F, ThemeColors.textSecondary, 8));
                    // The temperature label follows the unit choice, and the field starts empty.
                    EditText tempInput = views.input(model.isImperial() ? "Outside temp (\u00b0F)" : "Outside temp (\u00b0C)", "", true);
                    tempInput.setInputType(12290);
                    group.addView(tempInput, views.layoutParams(8));
                    // kPa to inHg
                    double inHg = (pressure != null ? pressure.doubleValue() : 101.325) * 0.2953;
                    EditText pressureInput = views.input("Air pressure (" + (model.isImperial() ? "inHg" : "kPa") + ")",
                            model.isImperial()
                            ? String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(inHg)}, 1))
                            : String.format(Locale.US, "%.1f",
                            Arrays.copyOf(new Object[]{Double.valueOf(pressure != null ? pressure.doubleValue() : 101.325)}, 1)),
                            true);
                    // The note says where the prefilled pressure came from, using the same null
                    // test as above.
                    TextView note = ViewFactory.label(views,
                            pressure != null ? "Pressure from the DME's own sensor in this log."
                            : "Standard sea-level pressure (change it if you're up high).", 12.0F,
                            ThemeColors.textSecondary, 8);
                    note.setPadding(0, views.dp(8), 0, views.dp(2));
                    group.addView(note);
                    group.addView(pressureInput);
                    // Apply gets no listener here, while the show listener created next receives
                    // the dialog, both inputs, the model and the apply step. No correction hands
                    // the apply step to DialogButtonListener with kind 0, and Cancel only closes
                    // the dialog.
                    AlertDialog dialog = new AlertDialog.Builder((MainActivity) model.context).setTitle("Weather correction")
                            .setView(group).setPositiveButton("Apply", null)
                            .setNeutralButton("No correction", new DialogButtonListener(0, apply)).setNegativeButton("Cancel", null).create();
                    // The listener is set before show, so it is in place when the dialog first
                    // appears.
                    dialog.setOnShowListener(new WeatherDialogShowListener(dialog, tempInput, pressureInput, model, apply, 0));
                    dialog.show();
                    break;
                }
            case 1:
                {
                    SkinSettings item = (SkinSettings) this.host;
                    SkinLayout.Look look = (SkinLayout.Look) this.value;
                    MainScreen screen = (MainScreen) target;
                    Skin skin = (Skin) this.extra;
                    DynoHelper model = (DynoHelper) this.owner;
                    String id = (String) this.label;
                    ClusterView cluster = (ClusterView) this.view;
                    // The look is set on the item before applySkin, so the redraw and the rebuilt
                    // editor both use the new look.
                    item.look = look;
                    screen.applySkin(skin, null);
                    MainScreen.buildGaugeEditor(this.layout, screen, model, stateRef, id, cluster, skin);
                    break;
                }
            default:
                {
                    MainScreen screen = (MainScreen) this.host;
                    ClusterView cluster = (ClusterView) this.value;
                    LinearLayout row = (LinearLayout) target;
                    TextView first = (TextView) this.extra;
                    TextView second = (TextView) this.owner;
                    TextView third = (TextView) this.label;
                    SeekBar seekBar = (SeekBar) this.view;
                    // only refresh if the cluster is still the one on screen
                    if (screen.currentCluster == cluster) {
                        MainScreen.updatePlaybackControls(screen, this.layout, row, first, second, third, seekBar, stateRef);
                    }
                    return Unit.INSTANCE;
                }
        }
        return Unit.INSTANCE;
    }
}
