/*
 * Serves two callback shapes with one class. a() nudges a map value up or down by the MapEditor's
 * offset step. c() builds the full-screen live dyno dialog for a DynoPullPanel. The owner is cast
 * to MapEditor in a() and to DynoPullPanel in c(), so each instance must only be used through the
 * method that matches its owner. In c(), the car weight appears in pounds when the "imperial"
 * preference is true or missing; otherwise it is multiplied by 0.45359237 and shown in kilograms,
 * so 3,300 lb shows as "1,497 kg".
 */
package com.zalrelia.pages;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.FlashHelpers;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.Arrays;
import java.util.Locale;

/**
 * Adds or subtracts the map editor's offset step (modes 0 and 1), and builds the
 * full-screen live dyno dialog.
 */
public final class DynoDialogHandler implements p.q_2, p.p_2 {
    /**
     * Read only by a(): mode 0 adds the step and any other mode subtracts it. c() ignores it.
     */
    public final int mode;
    public final Object owner;

    public DynoDialogHandler(int i, Object obj) {
        this.mode = i;
        this.owner = obj;
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        switch (this.mode) {
            case 0: {
                MapEditor mapEditor = (MapEditor) this.owner;
                // Only the third argument is used, and it must be a Double. With a step of 0.5,
                // the value 10.0 becomes 10.5 in mode 0 and 9.5 otherwise.
                return (Double) obj3 + mapEditor.offsetStep;
            }
            default: {
                MapEditor mapEditor2 = (MapEditor) this.owner;
                return (Double) obj3 - mapEditor2.offsetStep;
            }
        }
    }

    @Override
    public Object c(Object obj, Object obj2) {
        DynoPullPanel dynoPullPanel = (DynoPullPanel) this.owner;
        VehicleSetup vehicleSetup = (VehicleSetup) obj;
        DynoCar dynoCar = (DynoCar) obj2;
        // The parameters built from car and setup go only to the LiveDataHandler below.
        DeviceSession dynoParams = FlashHelpers.buildDynoParams(dynoCar, vehicleSetup);
        boolean auto = vehicleSetup.auto;
        final MainActivity mainActivity = dynoPullPanel.activity;
        final Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewFactory viewFactory = dynoPullPanel.widgets;
        LinearLayout verticalLayout = viewFactory.verticalLayout(16, 12);
        verticalLayout.setBackgroundColor(ThemeColors.surfaceBase);
        ViewGroup horizontalLayout = viewFactory.horizontalLayout();
        horizontalLayout.addView(viewFactory.headerText("🏁 Virtual dyno · live", 20.0f, ThemeColors.textPrimary, true), viewFactory.weightParams(1.0f, 0));
        TextView headerText = viewFactory.headerText("✕", 22.0f, ThemeColors.textSecondary, true);
        headerText.setPadding(viewFactory.dp(14), viewFactory.dp(4), viewFactory.dp(8), viewFactory.dp(4));
        headerText.setContentDescription("Close");
        headerText.setClickable(true);
        // The "✕" text acts as the close button and dismisses the whole dialog.
        headerText.setOnClickListener(new DialogDismissClickListener(dialog, 0));
        horizontalLayout.addView(headerText);
        verticalLayout.addView(horizontalLayout);
        // Car description followed by its weight in the unit the user picked.
        verticalLayout.addView(ViewFactory.textView(viewFactory,
                TextHelper.concat(new DynoHelper(mainActivity, 4).describeCar(dynoCar, vehicleSetup), " · ",
                        mainActivity.getPrefs().getBoolean("imperial", true)
                                ? String.format(Locale.US, "%,.0f lb", Arrays.copyOf(new Object[]{Double.valueOf(dynoCar.totalWeight(auto))}, 1))
                                : String.format(Locale.US, "%,.0f kg", Arrays.copyOf(new Object[]{Double.valueOf(dynoCar.totalWeight(auto) * 0.45359237d)}, 1))),
                13.0f, ThemeColors.textSecondary, 8), viewFactory.marginParams(2));
        // summaryRow, headerText2, textView and verticalLayout2 go to the toggle actions, the live
        // handler, the refresher and render, so all of them update the same views.
        final TextFitLinearLayout summaryRow = viewFactory.horizontalLayout();
        // The holder is created empty because the button's own action needs a reference to the
        // button. It is filled right after the button exists.
        final q.n_2 buttonRef = new q.n_2();
        final TextView headerText2 = viewFactory.headerText("", 22.0f, ThemeColors.textPrimary, true);
        final TextView textView = ViewFactory.textView(viewFactory, "", 14.0f, ThemeColors.textSecondary, 8);
        final LinearLayout verticalLayout2 = viewFactory.verticalLayout(0, 0);
        verticalLayout.addView(summaryRow, viewFactory.marginParams(12));
        verticalLayout.addView(headerText2, viewFactory.marginParams(18));
        verticalLayout.addView(textView, viewFactory.marginParams(4));
        // The same action class runs in mode 0 here to start a pull and in mode 1 for "Start
        // over".
        GrowButton button = viewFactory.button("▶  Start dyno pull", ThemeColors.secondaryOrange, 56, new LiveViewToggleAction(0, verticalLayout2, headerText2, textView, dynoPullPanel, summaryRow, buttonRef));
        buttonRef.b = button;
        verticalLayout.addView(button, viewFactory.marginParams(16));
        verticalLayout.addView(verticalLayout2, viewFactory.marginParams(10));
        View linkButton = viewFactory.linkButton("Start over", ThemeColors.gaugeTrack, new LiveViewToggleAction(1, verticalLayout2, headerText2, textView, dynoPullPanel, summaryRow, buttonRef));
        linkButton.setLayoutParams(viewFactory.marginParams(10));
        verticalLayout.addView(linkButton);
        View linkButton2 = viewFactory.linkButton("📂  Use a saved log instead", ThemeColors.secondaryOrange, new AdaptationFlags(dialog, dynoPullPanel, 2));
        linkButton2.setLayoutParams(viewFactory.marginParams(8));
        verticalLayout.addView(linkButton2);
        verticalLayout.addView(ViewFactory.textView(viewFactory, "Only do dyno pulls where it's safe and legal (a track, a dyno day, a closed road). A flat road with no wind gives the truest numbers; doing pulls both ways and averaging cancels out a slope.", 12.0f, ThemeColors.textSecondary, 8), viewFactory.marginParams(14));
        LiveDataHandler liveDataHandler = new LiveDataHandler(dynoPullPanel, summaryRow, verticalLayout2, headerText2, textView, buttonRef, dynoParams, dynoCar, vehicleSetup);
        LiveFeed$Source pidSource = FrameRecorder.pidSource;
        // addIfAbsent keeps a second registration of the same handler out of the listener list.
        FrameRecorder.listeners.addIfAbsent(liveDataHandler);
        DialogRefresher refresher = new DialogRefresher(dialog, verticalLayout, summaryRow, dynoPullPanel, verticalLayout2, headerText2, textView, buttonRef);
        // The dismiss listener receives the live handler, so closing the dialog by any route
        // reaches it.
        dialog.setOnDismissListener(new DismissListener(0, liveDataHandler));
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setBackgroundColor(ThemeColors.surfaceBase);
        scrollView.addView(verticalLayout);
        dialog.setContentView(scrollView);
        // Fills the views with their initial state before the dialog first appears.
        DynoPullPanel.render(summaryRow, dynoPullPanel, verticalLayout2, headerText2, textView, buttonRef);
        dialog.show();
        // The first refresh runs one second after showing, posted on the content layout's handler.
        verticalLayout.postDelayed(refresher, 1000L);
        Window window = dialog.getWindow();
        if (window != null) {
            // Keep the screen on while the dyno is open.
            window.addFlags(128);
        }
        return kotlin.Unit.INSTANCE;
    }
}
