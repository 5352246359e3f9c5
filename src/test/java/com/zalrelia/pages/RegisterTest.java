/*
 * Drives the Register flow against a StandInLicenseServer, reading the app's state through the
 * shared preferences file "zalrelia". Each test seeds those preferences with the server's url and
 * any saved payment data before ConnectIdentifyTest starts the activity, so the app reads them on
 * its first run. The first test follows the ≡ menu to Support and then to Register. It checks that
 * a pasted key and a key request both fail and that nothing gets stored. The other tests check
 * what the app does with a stored payment code: a timed claim check, reuse of the code for the
 * same name and email, and a reminder once the app loses the screen.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.findByText;
import static com.zalrelia.pages.ConnectIdentifyTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.zalrelia.MainActivity;
import com.zalrelia.standin.StandInLicenseServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/** ≡ → Register against the stand-in licence server, which refuses every key and key request. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; it only holds the config
     * file handed to the server.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pastedKeyAndKeyRequestAreRefusedAndTheAppStaysUnregistered() throws Exception {
        File config = tmp.newFile("config.json");
        // The server is built from this file, and its fields come back later in the test: price
        // "$25" appears in the key-request button and buyUrl becomes the Support link.
        Files.write(config.toPath(), "{\"price\":\"$25\",\"nagSeconds\":5,\"buyUrl\":\"https://pay.example/x\"}".getBytes(StandardCharsets.UTF_8));
        // Gives the app an external storage folder under Robolectric before the activity starts.
        ShadowEnvironment.addExternalDir("storage");
        // try-with-resources closes the server even when an assertion fails.
        try (StandInLicenseServer server = new StandInLicenseServer(config)) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
            // commit() writes synchronously, so the activity sees the server url and the user's
            // name and email as soon as it starts.
            prefs.edit().putString("serverUrl", server.url()).putString("bugName", "Al").putString("supEmail", "al@example.com").commit();
            MainActivity activity = ConnectIdentifyTest.start(false);
            // Polls for at most 100 × 50 ms = 5 s until the app has stored cfgPrice, so the
            // dialogs opened below already show the config's values.
            for (int i = 0; i < 100 && !prefs.contains("cfgPrice"); i++) Thread.sleep(50);
            // ≡ → Support: its link is the config's buyUrl.
            findByText(activity.getWindow().getDecorView(), "≡").performClick();
            // idle() runs the queued main-looper work, which is what actually shows the dialog the
            // click asked for.
            idle();
            findByText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "💙  Support Larkspur").performClick();
            idle();
            findByText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "💙 Support Robin on PayPal").performClick();
            // getNextStartedActivity returns the intent that the Support tap launched; its data
            // must be the config's buyUrl.
            assertEquals("https://pay.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
            findByText(activity.getWindow().getDecorView(), "≡").performClick();
            idle();
            // The negative button of the ≡ dialog opens the Register dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // Keeps a handle on the Register dialog, because later steps open other dialogs on top
            // of it and then come back to click inside it.
            AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();

            // A key in the key's form whose signature nothing signed is refused before it is sent.
            register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button of Register opens the key-entry dialog, whose EditText sits
            // inside the android.R.id.custom frame.
            idle();
            AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
            EditText field = (EditText) ((android.widget.FrameLayout) enter.findViewById(android.R.id.custom)).getChildAt(0);
            // Builds a key with three dot-separated parts: the literal prefix, an unpadded
            // base64url JSON payload, and a 64-byte signature part.
            String payload = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"v\":1,\"id\":\"k1\",\"n\":\"Al\"}".getBytes(StandardCharsets.UTF_8));
            field.setText("VW1." + payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(new byte[64]));
            enter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The refusal shows up as the field's error text, and that text doubles as the
            // assertion message.
            assertTrue(String.valueOf(field.getError()), String.valueOf(field.getError()).startsWith("That key isn't valid."));

            // A personal key request: the server refuses it and the code says so.
            findByText(register.getWindow().getDecorView(), "🔑  Send $25 or more = your own personal key").performClick();
            idle();
            String shown = "";
            // Waits up to 5 s, running the looper on each pass, for the latest dialog's title to
            // become "No connection", the app's report of the refused request.
            for (int i = 0; i < 100 && !shown.contains("No connection"); i++) {
                Thread.sleep(50);
                idle();
                shown = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            }
            assertEquals("No connection", shown);
            // POST /pending reached the server but POST /reg never did, which shows the forged key
            // was refused locally before sending.
            assertTrue(server.requests().toString(), server.requests().contains("POST /pending") && !server.requests().contains("POST /reg"));
            // A refused attempt must leave no key, no payment code and no registration behind.
            assertNull(prefs.getString("regKey", null));
            assertNull(prefs.getString("payCode", null));
            assertTrue(!activity.isRegistered());
        }
    }

    @Test
    public void aPaymentCodeTheServerDoesNotKnowIsDropped() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        // A null config path gives the server no config file.
        try (StandInLicenseServer server = new StandInLicenseServer(null)) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
            // Seeds a pending payment code with its secret, dated now, as if a key request had
            // just been made.
            prefs.edit().putString("serverUrl", server.url()).putString("payCode", "VW-ABC123").putString("paySecret", "5ec")
                    .putLong("payAt", System.currentTimeMillis()).commit();
            ConnectIdentifyTest.start(false);
            // The payment check runs 60 s after start.
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            // Polls up to 5 s until the app removes payCode after the server's answer.
            for (int i = 0; i < 100 && prefs.contains("payCode"); i++) {
                Thread.sleep(50);
                idle();
            }
            // The claim request carries both the code and its secret as query parameters.
            assertTrue(server.requests().toString(), server.requests().contains("GET /claim?code=VW-ABC123&secret=5ec"));
            assertNull(prefs.getString("payCode", null));
        }
    }
    @Test
    public void aSecondKeyRequestWithTheSameNameAndEmailReusesTheStoredCode() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        try (StandInLicenseServer server = new StandInLicenseServer(null)) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
            // The code the server gave for Al's earlier request.
            prefs.edit().putString("serverUrl", server.url()).putString("bugName", "Al").putString("supEmail", "al@example.com")
                    .putString("payCode", "VW-ABC123").putString("payName", "Al").putString("payEmail", "al@example.com").commit();
            MainActivity activity = ConnectIdentifyTest.start(false);
            findByText(activity.getWindow().getDecorView(), "≡").performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // With no config file the button reads $40 instead of $25.
            View send = findByText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "🔑  Send $40 or more = your own personal key");
            assertTrue(send.isShown() && send.isEnabled());
            send.performClick();
            idle();
            // Reuse copies the stored code and announces it in a toast, with no new request to the
            // server.
            assertEquals("Copied: VW-ABC123. Paste it as the payment note.", ShadowToast.getTextOfLatestToast());
            assertTrue(server.requests().toString(), !server.requests().contains("POST /pending"));
        }
    }

    @Test
    public void whileThePaymentLinkIsOpenTheAppRemindsOfTheNoteCode() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        try (StandInLicenseServer server = new StandInLicenseServer(null)) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
            // The code the server gave for Al's request an hour ago, not yet matched to a payment.
            prefs.edit().putString("serverUrl", server.url()).putString("bugName", "Al").putString("supEmail", "al@example.com")
                    .putString("payCode", "VW-ABC123").putLong("payAt", System.currentTimeMillis() - 3_600_000L)
                    .putString("payName", "Al").putString("payEmail", "al@example.com").commit();
            // launch returns the ActivityController, so the test can pause the activity later.
            org.robolectric.android.controller.ActivityController<MainActivity> app = ConnectIdentifyTest.launch(false);
            MainActivity activity = app.get();
            findByText(activity.getWindow().getDecorView(), "≡").performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            findByText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "🔑  Send $40 or more = your own personal key").performClick();
            idle();
            // Tapping the key request with a reused code opens the payment link as a started
            // activity.
            assertTrue(shadowOf(activity).getNextStartedActivity() != null);
            // The payment link takes the app off the screen.
            app.pause();
            // Ten seconds of main-looper time after the pause is enough for the reminder toast to
            // appear.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("📋 Don't forget to paste VW-ABC123 in the PayPal note", ShadowToast.getTextOfLatestToast());
        }
    }
}
