/*
 * Drives the update check end to end against a local update server that serves files from a
 * temporary folder, with the release described by a latest.json written into that folder. The app
 * is pointed at the server through the updUrl preference before it starts. Each test then waits,
 * by polling between short sleeps and looper idles, for dialogs or a started installer intent to
 * appear. The tests cover a newer release that downloads and goes to the installer, a same-version
 * check, a download whose checksum doesn't match, and how often the check runs when the activity
 * starts.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.findByText;
import static com.zalrelia.pages.ConnectIdentifyTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Button;

import app.tasks.FlashHelpers;

import com.zalrelia.ApkProvider;
import com.zalrelia.MainActivity;
import com.zalrelia.standin.StandInUpdateServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

/** ≡ → Check for updates against the stand-in update server: the newer version is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * A fresh folder for each test, removed afterwards, so each test can create its own "updates"
     * folder and the served files don't leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newerReleaseDownloadsAndGoesToTheInstaller() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        File folder = tmp.newFolder("updates");
        byte[] apk = new byte[100_000];
        // The bytes vary with position rather than all being zero, so a copy that is truncated or
        // shifted would give a different SHA-256 and fail the byte comparison at the end.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + (i >> 8));
        Files.write(new File(folder, "app-9.9.apk").toPath(), apk);
        StringBuilder sha = new StringBuilder();
        // Lower-case hex, two digits per byte; masking with 0xFF keeps negative bytes from
        // widening to a sign-extended int.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) sha.append(String.format("%02x", b & 0xFF));
        // Try-with-resources shuts the server down even when an assertion fails.
        try (StandInUpdateServer server = new StandInUpdateServer(folder)) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
            prefs.edit().putString("updUrl", server.url() + "/latest.json").commit();
            MainActivity activity = ConnectIdentifyTest.start(false);
            // Written only after the activity exists because the offered versionCode is the
            // running app's code plus one, so the release is always newer whatever the app's own
            // version is.
            Files.write(new File(folder, "latest.json").toPath(), ("{\"versionCode\":" + (activity.getVersionCode() + 1)
                    + ",\"versionName\":\"9.9\",\"apkUrl\":\"app-9.9.apk\",\"sha256\":\"" + sha + "\",\"size\":" + apk.length
                    + ",\"notes\":\"Faster reads.\"}").getBytes(StandardCharsets.UTF_8));
            // Without this permission the app can't hand the download to the package installer.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

            findByText(activity.getWindow().getDecorView(), "≡").performClick();
            idle();
            // The neutral button of the ≡ menu is the Check for updates entry.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // A single idle() doesn't complete the check, so the title is polled until the offer
            // appears or the wait runs out.
            String title = waitForTitle("Update to v9.9");
            assertEquals("Update to v9.9", title);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent install = null;
            // Polls for up to 200 × 50 ms = 10 s while the download runs; the intent stays null
            // until the app starts the installer.
            for (int i = 0; i < 200 && install == null; i++) {
                Thread.sleep(50);
                idle();
                install = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(ApkProvider.contentUri, install.getData());
            // The provider names the download with its size; the file it serves holds the .apk as served.
            try (Cursor c = activity.getContentResolver().query(install.getData(), null, null, null, null)) {
                c.moveToFirst();
                // Column 1 of the provider's row is the size, which must equal the 100,000 bytes
                // served.
                assertEquals(apk.length, c.getLong(1));
            }
            assertArrayEquals(apk, Files.readAllBytes(FlashHelpers.updateApkFile(activity).toPath()));
        }
    }

    @Test
    public void sameVersionIsUpToDateAndADamagedDownloadIsNotInstalled() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        File folder = tmp.newFolder("updates");
        // 5000 zero bytes, whose SHA-256 can't equal the "00ff" that checkWith advertises.
        Files.write(new File(folder, "app.apk").toPath(), new byte[5000]);
        try (StandInUpdateServer server = new StandInUpdateServer(folder)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit()
                    .putString("updUrl", server.url() + "/latest.json").commit();
            MainActivity activity = ConnectIdentifyTest.start(false);
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            // A release whose code equals the app's own counts as up to date, not as an update.
            checkWith(activity, folder, activity.getVersionCode());
            assertEquals("You're up to date", waitForTitle("You're up to date"));
            assertEquals("VaneWorks v1.0 is the newest version.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // One code higher gives an offer, but the checksum in latest.json still doesn't match
            // the file.
            checkWith(activity, folder, activity.getVersionCode() + 1);
            assertEquals("Update to v9.9", waitForTitle("Update to v9.9"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Update failed", waitForTitle("Update failed"));
            assertEquals("The download is damaged (checksum mismatch).", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // The mismatch stops the flow before any installer intent is sent.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // The damaged download is not left in the update file's place.
            assertTrue(!FlashHelpers.updateApkFile(activity).exists());
        }
    }

    @Test
    public void oneStartChecksOnceAndASkippedVersionIsNotOfferedAgainButANewerOneIs() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        File folder = tmp.newFolder("updates");
        // This latest.json carries no sha256 or size, only the version.
        serve(folder, 2);
        try (StandInUpdateServer server = new StandInUpdateServer(folder)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit().putInt("termsAccepted", 6)
                    .putString("updUrl", server.url() + "/latest.json").commit();
            // One check a start: "Later" holds until the next start.
            Robolectric.buildActivity(MainActivity.class).setup();
            tapOffer(AlertDialog.BUTTON_NEUTRAL);
            // Waits long enough that a second check from the same start would have reached the
            // server and been recorded.
            Thread.sleep(1000);
            idle();
            assertEquals(List.of("GET /latest.json"), server.requests());
            assertEquals(List.of(), offers());
            // Skip: the next start leaves that version.
            Robolectric.buildActivity(MainActivity.class).setup();
            tapOffer(AlertDialog.BUTTON_NEGATIVE);
            Robolectric.buildActivity(MainActivity.class).setup();
            // Polls for up to 5 s for the third start's request, then waits 300 ms more so an
            // offer, if one were coming, would have time to show.
            for (int i = 0; i < 100 && server.requests().size() < 3; i++) Thread.sleep(50);
            Thread.sleep(300);
            idle();
            assertEquals(3, server.requests().size());
            assertEquals(List.of(), offers());
            // A newer one is offered.
            serve(folder, 3);
            Robolectric.buildActivity(MainActivity.class).setup();
            tapOffer(AlertDialog.BUTTON_NEUTRAL);
        }
    }

    private static void serve(File folder, int code) throws Exception {
        Files.write(new File(folder, "latest.json").toPath(), ("{\"versionCode\":" + code + ",\"versionName\":\"9.9\",\"apkUrl\":\"app.apk\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the one update offer, then taps its button. */
    private static void tapOffer(int which) throws Exception {
        // Polls for up to 100 × 50 ms = 5 s for an offer to show.
        for (int i = 0; i < 100 && offers().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        List<Dialog> offers = offers();
        // Exactly one offer: a repeated check that stacks a second dialog fails here.
        assertEquals(1, offers.size());
        Button button = ((AlertDialog) offers.get(0)).getButton(which);
        // A hidden or disabled button would still accept performClick(), so its state is checked
        // first.
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        idle();
    }

    /** The update offers on screen. */
    private static List<Dialog> offers() {
        // getShownDialogs() also keeps dismissed dialogs, so only those still showing are counted.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && "Update to v9.9".equals(String.valueOf(shadowOf(d).getTitle()))).collect(Collectors.toList());
    }

    /** Serves a release with this code (and a checksum the file doesn't have), then taps ≡ → Check for updates. */
    private static void checkWith(MainActivity activity, File folder, int code) throws Exception {
        Files.write(new File(folder, "latest.json").toPath(), ("{\"versionCode\":" + code + ",\"versionName\":\"9.9\",\"apkUrl\":\"app.apk\",\"sha256\":\"00ff\"}").getBytes(StandardCharsets.UTF_8));
        findByText(activity.getWindow().getDecorView(), "≡").performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /**
     * Returns the last title seen rather than asserting, so after the 10 s limit the caller's
     * assertEquals reports the title that was actually shown.
     */
    static String waitForTitle(String want) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 200 && !shown.equals(want); i++) {
            Thread.sleep(50);
            idle();
            shown = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        return shown;
    }
}
