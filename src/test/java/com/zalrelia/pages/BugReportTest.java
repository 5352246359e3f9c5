/*
 * Robolectric tests that start the app pointed at a local bug receiver, open the 🐛 form and send
 * it. They then read what the receiver stored in a temporary folder. The receiver's address is
 * passed through the updUrl preference, so that preference has to be set before the activity
 * starts. One test attaches a file through a simulated picker result; the other two switch the
 * form's chip and check which fields are shown and what type the stored report carries.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.findByText;
import static com.zalrelia.pages.ConnectIdentifyTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrelia.MainActivity;
import com.zalrelia.standin.StandInBugReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 🐛 → a bug report with a file and the app log goes to the stand-in bug receiver, which stores both. */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Adds the external storage volume that the app's storage checks read, since the host
        // starts with none.
        ShadowEnvironment.addExternalDir("storage");
    }

    @Test
    public void reportAndAttachmentReachTheReceiver() throws Exception {
        File received = tmp.newFolder("received");
        File notes = tmp.newFile("notes.txt");
        // This text is 21 bytes in UTF-8, which is the size the attachment chip later shows.
        byte[] attached = "idle hunts at 800 rpm".getBytes(StandardCharsets.UTF_8);
        Files.write(notes.toPath(), attached);
        try (StandInBugReceiver receiver = new StandInBugReceiver(received)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit()
                    .putString("updUrl", receiver.url() + "/latest.json").putString("bugName", "Al").commit();
            MainActivity activity = ConnectIdentifyTest.start(false);
            // This marker must later appear in the report's log field, which shows the app log is
            // sent along.
            activity.logMessage("marker line for the report");
            findByText(activity.getWindow().getDecorView(), "🐛").performClick();
            idle();
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            View root = form.getWindow().getDecorView();
            findByHint(root, "What went wrong?").setText("Idle");
            findByHint(root, "What did you do, what happened, what did you expect?").setText("It hunts after a flash.");
            findByText(root, "📎  Add a file").performClick();
            // The add-file click starts an activity for a result. Its intent is captured here and
            // answered with the notes file's URI, as a file picker would answer.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
            // The attachment chip appears only after the file has been read, so this polls up to
            // 100 times 50 ms.
            for (int i = 0; i < 100 && findByText(root, "📄  notes.txt  ·  21 B") == null; i++) {
                Thread.sleep(50);
                idle();
            }
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String title = UpdateTest.waitForTitle("Sent");
            assertEquals("Sent", title);

            // The receiver numbers what it stores in arrival order, so the attachment becomes
            // 1-notes.txt and the report report-2.json. The report's attachments list names the
            // stored file.
            assertArrayEquals(attached, Files.readAllBytes(new File(received, "1-notes.txt").toPath()));
            JSONObject report = readReport(received, "report-2.json");
            assertEquals("Idle", report.getString("subject"));
            assertEquals("It hunts after a flash.", report.getString("message"));
            assertEquals("1-notes.txt", report.getJSONArray("attachments").getString(0));
            assertTrue(report.getString("log"), report.getString("log").contains("marker line for the report"));
        }
    }

    @Test
    public void theIdeaChipSendsTheReportAsAFeature() throws Exception {
        File received = tmp.newFolder("received");
        try (StandInBugReceiver receiver = new StandInBugReceiver(received)) {
            AlertDialog form = openFormOn(receiver, "💡  Idea");
            View root = form.getWindow().getDecorView();
            // An idea carries no reply address, so the form asks for none.
            assertTrue(!findByHint(root, "Email to send your key to").isShown());
            findByHint(root, "Your idea in a few words").setText("Shift light");
            findByHint(root, "Tell me more").setText("A shift light on the gauges.");
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Sent", UpdateTest.waitForTitle("Sent"));
            JSONObject report = readReport(received, "report-1.json");
            assertEquals("feature", report.getString("type"));
            assertEquals("Shift light", report.getString("subject"));
        }
    }

    @Test
    public void aPassRequestAsksForTheEmailItCarriesAndNoSubject() throws Exception {
        File received = tmp.newFolder("received");
        try (StandInBugReceiver receiver = new StandInBugReceiver(received)) {
            AlertDialog form = openFormOn(receiver, "🎫  Pass");
            View root = form.getWindow().getDecorView();
            // The request goes under its own subject; nothing typed would be sent as one.
            assertTrue(!findByHint(root, "Your idea in a few words").isShown());
            EditText email = findByHint(root, "Email to send your key to");
            assertTrue(email.isShown());
            email.setText("al@example.com");
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A pass request ends on its own success title rather than "Sent".
            assertEquals("Request sent \ud83d\udd11", UpdateTest.waitForTitle("Request sent \ud83d\udd11"));
            JSONObject report = readReport(received, "report-1.json");
            assertEquals("pass", report.getString("type"));
            assertEquals("al@example.com", report.getString("email"));
        }
    }

    /** Starts the app with the receiver as its server, opens 🐛's form and taps the chip with this text. */
    private static AlertDialog openFormOn(StandInBugReceiver receiver, String chip) {
        RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit()
                .putString("updUrl", receiver.url() + "/latest.json").putString("bugName", "Al").commit();
        MainActivity activity = ConnectIdentifyTest.start(false);
        findByText(activity.getWindow().getDecorView(), "🐛").performClick();
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        View tab = findByText(form.getWindow().getDecorView(), chip);
        // The chip must be visible and enabled before it is clicked.
        assertTrue(tab.isShown() && tab.isEnabled());
        tab.performClick();
        idle();
        return form;
    }

    /** The report the receiver stored under this name. */
    private static JSONObject readReport(File received, String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(received, name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Searches depth-first for the first EditText whose hint matches the text, or returns null.
     * String.valueOf turns a missing hint into "null", so no null reaches contentEquals.
     */
    static EditText findByHint(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findByHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
