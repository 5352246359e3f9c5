/*
 * Robolectric tests that connect to a StandInDme speaking DS2 or KWP, tap read buttons on the Read
 * page, and check the names, sizes and bytes of the backup files against the image it serves. Each
 * test starts the listener with listenWhenFree, starts the activity, and waits in connectAndWait
 * until the expected DME appears. It then reads through read, which also checks that the
 * keep-screen-on flag is set during the read and cleared afterwards. The dme field holds the
 * listener so stopStandIn closes it after every test.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;
import com.zalrelia.standin.StandInDme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** "Tune only" and "Full read" on the Read page against the stand-in DME: the backups they write. */
@RunWith(RobolectricTestRunner.class)
public class ReadBackupTest {
    /**
     * Set by each test that starts a listener; it stays null in the test that reads with nothing
     * listening.
     */
    private StandInDme dme;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
        // The request counter is static, so it is set back to zero before every test.
        MainActivity.requestCounter.set(0);
    }

    @After
    public void stopStandIn() throws Exception {
        // Guards the test that never creates a listener.
        if (dme != null) dme.close();
        dme = null;
    }

    @Test
    public void ms43FullAndTuneOnlyReadsSaveTheDmeRegions() throws Exception {
        byte[] image = ms43Image();
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, image, "75193080D12342603"));
        MainActivity activity = start(true);
        connectAndWait(activity, s -> clusterOf(s).contains("MS43") || s.contains("Job failed"));

        File full = read(activity, "Full · 512K");
        // Its calibration is checked as the 64K read's is: the stand-in's bytes fail its monitor sum.
        assertTrue(full.getName(), full.getName().matches("DME_7519308_\\d{8}_\\d{6}_512K_BADSUM\\.bin"));
        String shown = waitFor(activity, s -> s.contains("✘ Read BAD"));
        assertTrue(shown, pageOf(shown).contains("✘ Read BAD: checksums don't match (Calibration monitor)"));
        byte[] bytes = Files.readAllBytes(full.toPath());
        assertEquals(0x80000, bytes.length);
        // The first 0x70000 bytes of the file are image 0x80000 to 0xF0000, moved down by 0x80000,
        // and the last 0x10000 bytes are the calibration at its own address, 0x70000.
        assertArrayEquals(Arrays.copyOfRange(image, 0x80000, 0x90000), Arrays.copyOfRange(bytes, 0, 0x10000));
        assertArrayEquals(Arrays.copyOfRange(image, 0x90000, 0xF0000), Arrays.copyOfRange(bytes, 0x10000, 0x70000));
        assertArrayEquals(Arrays.copyOfRange(image, 0x70000, 0x80000), Arrays.copyOfRange(bytes, 0x70000, 0x80000));

        File tune = read(activity, "Tune only · 64K");
        // The tune-only file is exactly the calibration, image 0x70000 to 0x80000.
        assertArrayEquals(Arrays.copyOfRange(image, 0x70000, 0x80000), Files.readAllBytes(tune.toPath()));
        assertTrue(tune.getName(), tune.getName().endsWith("_64K_BADSUM.bin"));
    }

    @Test
    public void bytesTheDmeRefusesMarkTheBackupIncomplete() throws Exception {
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, ms43Image(), "75193080D12342603"));
        // 0x90000 to 0x900FF is 256 bytes; moved down by 0x80000, they land at 0x10000 to 0x100FF
        // in the file, the range the page reports.
        dme.refuse(0x90000, 0x900FF);
        MainActivity activity = start(true);
        connectAndWait(activity, s -> clusterOf(s).contains("MS43") || s.contains("Job failed"));
        File full = read(activity, "Full · 512K");
        assertTrue(full.getName(), full.getName().endsWith("_512K_INCOMPLETE.bin"));
        assertTrue(pageText(activity).contains("256 bytes were refused by the DME and left as FF: 0x10000-0x100FF"));
        // The read is the open tune; Save keeps it as read, with its suffix.
        tab(activity, "Tune");
        findByText(activity.getTunePage().root, "💾  Save").performClick();
        idle();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the copy that Save wrote carries both _INCOMPLETE and the _edit.bin ending.
        String[] kept = StorageManager.getBinsDir().list((dir, name) -> name.contains("_INCOMPLETE") && name.endsWith("_edit.bin"));
        assertEquals(1, kept.length);
        assertTrue(pageText(activity).contains("Saved " + kept[0] + " exactly as read (bad read: checksums left as they were, not flashable)"));
        // The saved copy matches the read byte for byte, so Save corrected no checksums.
        assertArrayEquals(Files.readAllBytes(full.toPath()), Files.readAllBytes(new File(StorageManager.getBinsDir(), kept[0]).toPath()));
    }

    @Test
    public void ms43UpdateTo430069BacksUpThenBuildsTheImage() throws Exception {
        MainActivity activity = start(true);
        // The car's calibration is on 430056, its checksums set by the app's own rules: the backup read is clean.
        byte[] cal = activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal");
        put(cal, 0x40, "ca430056.DAT");
        // fixAll runs after the identifier is written, so the checksums it sets cover the changed
        // bytes.
        TuneChecksums.fixAll(new TuneData2(cal), new TuneData2(cal.clone()));
        byte[] image = ms43Image();
        // The prepared calibration replaces image 0x70000 to 0x80000, the region a backup reads as
        // the tune.
        System.arraycopy(cal, 0, image, 0x70000, 0x10000);
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, image, "75193080D12342603"));
        connectAndWait(activity, s -> clusterOf(s).contains("MS43") || s.contains("Job failed"));
        tap(activity.getWindow().getDecorView(), "⬆  Update to 430069 now");
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first entry in the list and confirms it.
        pick.getListView().performItemClick(pick.getListView().getChildAt(0), 0, 0);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String shown = waitFor(activity, s -> s.contains("430069 update image built") || s.contains("Job failed"));
        assertTrue(shown, shown.contains("430069 update image built from 430056 for E46_M54B30_EU4_LHD") && shown.contains("checksums OK"));
        assertTrue(shown, pageOf(shown).contains("✔ Backup saved and the 430069 update is ready. Press Flash on the Flash step."));
        // The one file in the backups folder is the read made before the image was built.
        assertEquals(1, StorageManager.getBackupsDir().list().length);
        byte[] built = Files.readAllBytes(new File(StorageManager.getBinsDir(), "430069 update from 430056.bin").toPath());
        // The built image starts with image 0x80000 to 0x90000, placed the same way as in a full
        // read.
        assertArrayEquals(Arrays.copyOfRange(image, 0x80000, 0x90000), Arrays.copyOfRange(built, 0, 0x10000));
        // 0x70040 is the calibration start, 0x70000, plus the identifier offset 0x40; 12 ASCII
        // bytes are read there.
        assertEquals("ca430069.DAT", new String(built, 0x70040, 12, StandardCharsets.US_ASCII));
    }

    @Test
    public void ms45TuneOnlyReadsSegment2OverKwp() throws Exception {
        byte[] image = new byte[0x100000];
        // Each byte depends on its address: i * 7 plus i shifted right by 9, so a misplaced block
        // shows as a mismatch. For i = 0x200 that is 0xE00 + 1, stored as 0x01.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7 + (i >> 9));
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.KWP, image, "7545150ABCDEFGH"));
        MainActivity activity = start(true);
        connectAndWait(activity, s -> clusterOf(s).contains("MS45") || s.contains("Job failed"));
        File tune = read(activity, "Tune only · 116K");
        assertTrue(tune.getName(), tune.getName().startsWith("DME_MS45_7545150_") && tune.getName().contains("_116K"));
        // 116K is 0x5D000 - 0x40000 = 0x1D000, which is 118784 bytes.
        assertArrayEquals(Arrays.copyOfRange(image, 0x40000, 0x5D000), Files.readAllBytes(tune.toPath()));
    }

    @Test
    public void ms41ReadStaysBehindBetaAccess() throws Exception {
        byte[] image = new byte[0x40000];
        Arrays.fill(image, (byte) 0x11);
        System.arraycopy(new byte[]{0x4E, 0, (byte) 0xFF, (byte) 0xFF}, 0, image, 0x10000, 4);
        // tune head: signature, compat ID 1212 at +12, CAL ID at +14 (its first two digits end the compat ID)
        put(image, 0x10000 + 12, "12");
        put(image, 0x10000 + 14, "12ABCDEF");
        for (int a : new int[]{0x2007, 0x2013, 0x201F}) put(image, a, "1212");
        for (int a : new int[]{0x2025, 0x202C, 0x2033}) put(image, a, "1429597");
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, image, "14295970D12342603"));
        MainActivity activity = start(true);
        // Waits for the Full · 256K button, since this test expects no MS43 or MS45 cluster.
        connectAndWait(activity, s -> s.contains("Full · 256K") || s.contains("Job failed"));
        tap(activity.getWindow().getDecorView(), "Full · 256K");
        String shown = waitFor(activity, s -> s.contains("Job failed"));
        assertTrue(shown, pageOf(shown).contains("Read failed: MS41 reading is in early development with minimal testing, so it needs a key with beta access. Nothing was read."));
        // The refusal comes before any read, so the backups folder stays empty.
        assertEquals(0, StorageManager.getBackupsDir().list().length);
    }

    @Test
    public void aReadWithNoDmeLeavesItsReasonOnTheReadPage() throws Exception {
        MainActivity activity = start(true);
        // No listener is started, so the connection is refused and the reason is left on the Read
        // page.
        tap(activity.getWindow().getDecorView(), "Tune only");
        String shown = waitFor(activity, s -> s.contains("Job failed"));
        assertTrue(shown, pageOf(shown).contains("Read failed: Connection refused"));
    }

    /** Taps a read button and returns the backup file the page reports; the screen stays on while it reads. */
    static File read(MainActivity activity, String button) throws InterruptedException {
        // Clears the log buffer, so a line from an earlier read, such as its Backup saved line,
        // can't satisfy this wait.
        activity.logBuffer.clear();
        View view = findByText(activity.getWindow().getDecorView(), button);
        assertTrue(button, view != null && view.isShown() && view.isEnabled());
        view.performClick();
        // Checked before the looper runs, as it may already hold the end of a quick read.
        assertTrue(screenKeptOn(activity));
        String shown = waitFor(activity, s -> s.contains("Backup saved: ") || s.contains("Job failed"));
        assertTrue(shown, shown.contains("Backup saved: ") && !screenKeptOn(activity));
        // 14 is the length of "Backup saved: "; the path runs from there to the end of the line.
        String path = shown.substring(shown.indexOf("Backup saved: ") + 14).split("\n")[0];
        assertEquals(StorageManager.getBackupsDir(), new File(path).getParentFile());
        return new File(path);
    }

    static boolean screenKeptOn(MainActivity activity) {
        // Tests the single FLAG_KEEP_SCREEN_ON bit among the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
