/*
 * Robolectric tests that build MainActivity and drive it through its views and dialogs. They cover
 * the tab row and page index, the terms dialog whose agree button waits on a checkbox, the
 * start-up wait that outlasts registration and recreation, the dark and light header switch, and
 * the system bars' splash colouring. Each test seeds the app's shared preferences before the
 * activity is built, because the activity reads them when it is created. The tests run the main
 * looper by hand so that posted work and timed dialogs move forward, and small helpers walk the
 * view tree to find buttons and checkboxes.
 */
package com.zalrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalrelia.pages.ConnectIdentifyTest;
import com.zalrelia.standin.StandInUpdateServer;
import com.zalrelia.ui.ThemeColors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives the update-server test a fresh folder for latest.json, and the folder is deleted after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The host starts with no external storage volume; the storage checks read the first one. */
    @Before
    public void addStorageVolume() {
        ShadowEnvironment.addExternalDir("storage");
    }

    @Test
    public void startsWithHeaderAndPageTabsAndShowPageTracksTheIndex() {
        // setup() runs create, start and resume, so the views exist before the tree is searched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> labels = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), labels);
        // containsAll ignores order and any extra buttons, so this only checks that the four tabs
        // and the "≡" button are present.
        assertTrue(labels.containsAll(List.of("Read", "Tune", "Flash", "Live", "≡")));
        // attempts starts at 0 and reads 3 after showPage(3), so it follows the index of the page
        // shown.
        assertEquals(0, activity.attempts);
        activity.showPage(3);
        assertEquals(3, activity.attempts);
        // Switching pages must not finish the activity.
        assertTrue(activity.isAlive());
    }

    @Test
    public void termsDialogKeepsAgreeOffUntilTickedThenStoresAcceptance() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
        // With autoUpdate off no update check runs, which leaves the terms dialog as the latest
        // dialog to look up.
        prefs.edit().putBoolean("autoUpdate", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted work that shows the terms dialog before the test looks for it.
        ShadowLooper.idleMainLooper();
        AlertDialog terms = findTermsDialog();
        Button agree = terms.getButton(DialogInterface.BUTTON_POSITIVE);
        // Agree starts disabled and only turns on once the checkbox is ticked.
        assertFalse(agree.isEnabled());
        CheckBox box = findCheckBox(terms.getWindow().getDecorView());
        box.setChecked(true);
        assertTrue(agree.isEnabled());
        // Clicking and then idling lets the dismiss and the preference write finish before the
        // checks below.
        agree.performClick();
        ShadowLooper.idleMainLooper();
        // Acceptance is stored as the int 6 under termsAccepted, and the default of 0 means not
        // accepted.
        assertEquals(6, prefs.getInt("termsAccepted", 0));
        assertFalse(terms.isShowing());
        assertTrue(activity.hasAcceptedTerms());
        List<String> labels = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), labels);
        // Once the terms are accepted, the button row includes "Tools".
        assertTrue(labels.containsAll(List.of("Read", "Tune", "Flash", "Live", "Tools")));
    }

    @Test
    public void registerLeavesTheStartUpWaitInForce() {
        // start(false) brings the app to its start-up wait, and before any time passes the
        // Continue button reads "Continue in 15".
        ConnectIdentifyTest.start(false);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue in 15", wait.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button opens a Register dialog on top of the wait.
        tap(wait.getButton(DialogInterface.BUTTON_NEGATIVE));
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Register", String.valueOf(shadowOf(register).getTitle()));
        // Closing Register must return to the wait with Continue still disabled, so registering
        // does not cut the count short.
        tap(register.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(wait.isShowing() && !wait.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void theStartUpWaitShowsAgainWhenTheSystemMakesTheAppAgain() {
        // The terms are pre-accepted and auto-update is off, so start-up goes straight to its
        // wait.
        RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit().putInt("termsAccepted", 6).putBoolean("autoUpdate", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Five seconds of looper time leaves the count running when the configuration changes.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(startUpWaitShown());
        // The phone's dark mode changes in the middle of the count: the system makes the app again from its saved state.
        RuntimeEnvironment.setQualifiers("+night");
        // configurationChange destroys the activity and creates it again from its saved state.
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
        // The latest dialog must be a new instance that is again the wait, which shows the
        // recreated activity put the wait back up.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != wait && startUpWaitShown());
    }

    @Test
    public void theHeaderSwitchTurnsTheAppDarkAndBackWithoutAnotherStartUp() throws Exception {
        File folder = tmp.newFolder("updates");
        // The update check reads this file from the local server and finds versionCode 1.
        Files.write(new File(folder, "latest.json").toPath(), "{\"versionCode\":1,\"versionName\":\"1.0\",\"apkUrl\":\"app.apk\"}".getBytes(StandardCharsets.UTF_8));
        try (StandInUpdateServer server = new StandInUpdateServer(folder)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit().putInt("termsAccepted", 6)
                    .putString("updUrl", server.url() + "/latest.json").commit();
            MainActivity light = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The start-up's update check, then its wait, sat out.
            AlertDialog wait = null;
            // The check runs off the main thread, so this polls up to 100 times 50 ms, about five
            // seconds, and idles after each sleep so the result gets delivered.
            for (int i = 0; i < 100 && wait == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                if (startUpWaitShown()) wait = ShadowAlertDialog.getLatestAlertDialog();
            }
            // Sixteen seconds of looper time runs the 15-second count out, so Continue is enabled
            // when it is tapped.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
            tap(wait.getButton(DialogInterface.BUTTON_POSITIVE));
            // "☾" switches to dark mode by remaking the activity, and activityRef then holds the
            // new instance.
            tap(ConnectIdentifyTest.findByText(light.getWindow().getDecorView(), "☾"));
            MainActivity dark = MainActivity.activityRef.get();
            assertTrue(dark != light && ThemeColors.darkMode);
            assertEquals(Color.parseColor("#1A1B1E"), ThemeColors.surfaceBase);
            // The tabs' grey text sits on the dark raised fill, not on the default light-grey button.
            assertEquals(ThemeColors.surfaceAlt, ConnectIdentifyTest.findByText(dark.getWindow().getDecorView(), "Tune").getBackgroundTintList().getDefaultColor());
            // A real sleep followed by idling gives any repeated start-up time to show itself, and
            // none may appear.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertFalse(startUpWaitShown());
            // Only the first start-up's check may reach the server, so the theme switch must not
            // have triggered a second one.
            assertEquals(1, server.requests().size());
            // Its dialogs take the dark theme, on which the palette's light text is drawn.
            tap(ConnectIdentifyTest.findByText(dark.getWindow().getDecorView(), "≡"));
            // isLightTheme is read with a default of true, so only an explicit dark theme on the
            // dialog's context makes the assertion pass.
            TypedArray theme = ShadowDialog.getLatestDialog().getContext().obtainStyledAttributes(new int[]{android.R.attr.isLightTheme});
            assertFalse(theme.getBoolean(0, true));
            ShadowDialog.getLatestDialog().dismiss();
            // "☀" remakes the activity once more, this time with darkMode off.
            tap(ConnectIdentifyTest.findByText(dark.getWindow().getDecorView(), "☀"));
            assertTrue(MainActivity.activityRef.get() != dark && !ThemeColors.darkMode);
        }
    }

    /**
     * Recognises the wait as a showing latest alert dialog whose positive button text starts with
     * "Continue", which holds both while the count runs and after it ends.
     */
    private static boolean startUpWaitShown() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() && latest.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && latest.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().startsWith("Continue");
    }

    @Test
    public void theSplashColoursTheBarsUntilItGoes() {
        MainActivity activity = ConnectIdentifyTest.start(false);
        // While the splash is up, both system bars take the palette's base colour.
        assertEquals(ThemeColors.surfaceBase, activity.getWindow().getStatusBarColor());
        assertEquals(ThemeColors.surfaceBase, activity.getWindow().getNavigationBarColor());
        // Two seconds of looper time lets the splash go.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // The theme's colours are back.
        int themed = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.statusBarColor}).getColor(0, 1);
        // Both bars must have left the base colour, and the status bar must equal the theme's
        // statusBarColor.
        assertTrue(themed != ThemeColors.surfaceBase && activity.getWindow().getNavigationBarColor() != ThemeColors.surfaceBase);
        assertEquals(themed, activity.getWindow().getStatusBarColor());
    }

    /**
     * Fails the test if the view is missing, hidden or disabled, then clicks it and idles so the
     * click's posted work runs.
     */
    private static void tap(View view) {
        assertTrue(view != null && view.isShown() && view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog findTermsDialog() {
        // Relies on the terms dialog being the most recently created dialog, which holds only
        // while nothing else opens after it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Searches depth-first and returns the first CheckBox found, or null if there is none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Adds the text of every Button in tree order, including buttons nested inside other groups.
     */
    private static void collectButtons(View view, List<String> out) {
        if (view instanceof Button) out.add(((Button) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectButtons(group.getChildAt(i), out);
        }
    }
}
