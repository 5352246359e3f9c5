/*
 * Saves two vehicles with different final drives and redlines through the Live page's ⚙ setup
 * dialog, then loads them back. The test checks that loading restores the stored preferences,
 * reopens the form with the vehicle's values, and switches the gauge units at once. The helpers
 * open the setup dialog, optionally fill its fields, and find text fields by their hint.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrelia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ⚙ Setup → Vehicles: the settings saved as a vehicle come back when it is loaded. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
    @Test
    public void aSavedVehicleRestoresItsSetup() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        // The busy flag is static and outlives a single test, so it is cleared before the activity
        // starts.
        MainActivity.busy = false;
        MainActivity activity = start(false);
        tab(activity, "Live");

        saveAs(activity, "Car A", "3.38", "6800");
        saveAs(activity, "Car B", "3.46", "7200");
        // Saving also writes the form to the preferences, so the last save (Car B, 7200) is what's
        // current.
        assertEquals(7200, activity.getPrefs().getInt("redline", 0));

        // Null arguments open the form without touching any field.
        Dialog setup = open(activity, null, null);
        tap(setup, "Vehicles");
        // The vehicle list is the newest dialog, opened by tapping Vehicles.
        tap(ShadowDialog.getLatestDialog(), "Car A");
        assertEquals("Loaded Car A", ShadowToast.getTextOfLatestToast());
        assertEquals(6800, activity.getPrefs().getInt("redline", 0));
        // The setup form opens again with the vehicle's values.
        assertEquals("3.38", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Final drive").getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Car A (loaded) turned to imperial units; loading Car B (metric) turns the gauges back at once.
        setup = open(activity, null, null);
        // Car A, just loaded, is switched to imperial and saved, while Car B stays metric as it
        // was saved.
        tap(setup, "Imperial (mph, °F)");
        ((AlertDialog) setup).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(LogsTest.gauges(activity.getLivePage().gridView).contains("Vehicle Speed -- mph"));
        setup = open(activity, null, null);
        tap(setup, "Vehicles");
        // Car B is picked through the activity rather than through a dialog reference.
        LiveSetupTest.tap(activity, "Car B");
        assertTrue(LogsTest.gauges(activity.getLivePage().gridView), LogsTest.gauges(activity.getLivePage().gridView).contains("Vehicle Speed -- km/h"));
    }

    /** Saves the setup with these values as a vehicle under this name (Vehicles → + Save these settings). */
    private static void saveAs(MainActivity activity, String vehicle, String diff, String redline) {
        Dialog setup = open(activity, diff, redline);
        tap(setup, "Vehicles");
        tap(ShadowDialog.getLatestDialog(), "+ Save these settings as a vehicle");
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), "Vehicle name").setText(vehicle);
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        setup.dismiss();
    }

    private static Dialog open(MainActivity activity, String diff, String redline) {
        findByText(activity.getLivePage().getView(), "⚙").performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Every field is filled with the same tyre and gear values, so the vehicles differ only in
        // final drive and redline.
        if (diff != null) {
            View v = d.getWindow().getDecorView();
            find(v, "Final drive").setText(diff);
            find(v, "Tyre width").setText("225");
            find(v, "Tyre aspect").setText("45");
            find(v, "Rim (inch)").setText("17");
            find(v, "Gear ratios (comma separated)").setText("4.35 2.50 1.66 1.23");
            find(v, "Redline rpm").setText(redline);
            // Each saved vehicle records metric units, which the unit check at the end relies on.
            tap(d, "Metric (km/h, °C)");
        }
        return d;
    }

    /**
     * idle() runs what the click posted to the main looper before the caller looks at the screen.
     */
    private static void tap(Dialog dialog, String text) {
        findByText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /**
     * A depth-first search through the view tree that returns the first EditText whose hint
     * matches, or null when none does.
     */
    private static EditText find(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }
}
