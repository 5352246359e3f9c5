/*
 * Robolectric tests of the modules panel on the Tune page, and of FlashHelpers.buildUpdate. A
 * module's switch changes the open image's bytes at once, a locked module or a swap build stops at
 * a key or Pro prompt, the source choice is stored in preferences, and the panel fills after the
 * activity is made again. Most tests build a 512K image with fullImage, open it with openModules,
 * and reach a module's switch through switchFor. dialogText and panelText flatten the visible text
 * through collectText so the tests can check it with contains.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static com.zalrelia.pages.TuneEditTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import app.tasks.FlashHelpers;
import app.tasks.StorageManager;

import com.zalrelia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Tuning modules from modules/ on the Tune page, and the key and Pro gates in front of them. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @Test
    public void freeEwsDeleteChangesOnlyItsBytesAndSaveWritesThem() throws Exception {
        MainActivity activity = start(false);
        byte[] full = fullImage(activity);
        openModules(activity, full);
        // The switch applies the module to activity.connection.bytes as soon as it is clicked,
        // before any save.
        switchFor(activity.getTunePage().root, "EWS delete").performClick();
        idle();
        byte[] edited = activity.connection.bytes;
        // The expected image is the original with only the four bytes at 0x30000 replaced;
        // comparing whole arrays shows that nothing else changed.
        byte[] expected = full.clone();
        System.arraycopy(new byte[]{(byte) 0xA5, (byte) 0xA5, 0x5A, 0x5A}, 0, expected, 0x30000, 4);
        assertArrayEquals(expected, edited);

        findByText(activity.getTunePage().root, "💾  Save").performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The saved file is checked only on those four bytes; its name is the opened name "full"
        // with _edit added.
        byte[] saved = Files.readAllBytes(new File(StorageManager.getBinsDir(), "full_edit.bin").toPath());
        assertArrayEquals(Arrays.copyOfRange(expected, 0x30000, 0x30004), Arrays.copyOfRange(saved, 0x30000, 0x30004));
    }

    @Test
    public void aLockedModuleAsksForAKeyAndSwapsAskForPro() throws Exception {
        MainActivity activity = start(false);
        openModules(activity, fullImage(activity));
        // Snapshot taken to show that a refused module leaves the image as it was.
        byte[] before = activity.connection.bytes.clone();
        Switch locked = switchFor(activity.getTunePage().root, "Secondary air off");
        locked.performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("This needs a registration key."));
        // Both the switch staying off and the bytes staying equal are required for a refusal.
        assertTrue(!locked.isChecked() && Arrays.equals(before, activity.connection.bytes));
        // Register closes the prompt and opens the licence dialog.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE), "Register");
        assertTrue(!prompt.isShowing() && "Register".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        // Closes the licence dialog before the swap builder is opened.
        ShadowDialog.getLatestDialog().dismiss();
        findByText(activity.getTunePage().root, "\uD83D\uDD27  Build a swap or parts tune").performClick();
        idle();
        View swaps = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findByText(swaps, "M54B30").performClick();
        findByText(swaps, "⭐ Build the tune").performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("Building swap tunes is part of TuneKit Pro."));
    }

    @Test
    public void theModuleSourcePickIsKeptForTheNextStart() throws Exception {
        MainActivity activity = start(false);
        openModules(activity, fullImage(activity));
        // MS43X only narrows the panel to that source, and this image has no such modules.
        tap(activity.getTunePage().root, "MS43X only");
        assertTrue(panelText(activity).contains("No MS43X modules for this software."));
        // The panel reads it when it is built.
        assertEquals("x", activity.getPrefs().getString("modSource", null));
    }

    @Test
    public void anOpenPanelLoadsAfterARestart() throws Exception {
        // An MS45 tune is open with the panel open; the activity is made again in the same process.
        MainActivity activity = start(false);
        // 118784 bytes is 0x1D000, the 116K span from 0x40000 to 0x5D000 that the MS45 tune-only
        // read in ReadBackupTest returns.
        byte[] ms45 = new byte[118784];
        put(ms45, 16, "0044560BO02S");
        open(activity, "ms45", ms45);
        tab(activity, "Tune");
        // Leaves the panel open, so the second start finds it in that state.
        tap(activity.getTunePage().root, "Open ▾");
        MainActivity again = start(false);
        // A tune opened now gets its modules once its maps have loaded.
        open(again, "full", fullImage(again));
        tab(again, "Tune");
        // Polls up to 50 times with 100 ms sleeps, about five seconds, because the modules arrive
        // only after the maps load; idle runs the work posted in the meantime.
        for (int i = 0; i < 50 && !panelText(again).contains("EWS delete"); i++) {
            Thread.sleep(100);
            idle();
        }
        View ews = findByText(again.getTunePage().root, "EWS delete");
        assertTrue(panelText(again), ews != null && ews.isShown());
    }

    @Test
    public void the430069BuildNeedsItsProgramAndItsChecksums() {
        try {
            // A null program is given, so the call must fail before building anything.
            FlashHelpers.buildUpdate(new byte[0x80000], null, new byte[0x10000], null);
            throw new AssertionError("built without a program");
        } catch (IllegalArgumentException e) {
            // The whole message is compared, so any change to its wording fails this test.
            assertEquals("the 430069 program (ms43update/430069_program.bin) isn't in this app", e.getMessage());
        }
        // A program and calibration without their checksum descriptors build nothing (the
        // calibration monitor is found by 430069's known layout).
        byte[] cal = new byte[0x10000];
        // The identifier goes at 0x40 of the calibration, the same place ReadBackupTest reads at
        // 0x70040 in a built image.
        put(cal, 0x40, "ca430069.DAT");
        try {
            // Zero-filled program and calibration hold no checksum descriptors, so the build ends
            // in an IllegalStateException that names all three missing ones.
            FlashHelpers.buildUpdate(new byte[0x80000], new byte[0x60000], cal, null);
            throw new AssertionError("built without checksums");
        } catch (IllegalStateException e) {
            assertEquals("the built image has no Program monitor, Program CRC, Calibration CRC", e.getMessage());
        }
    }

    /** A full 512K MS43 file around the made-up 430069 stock calibration. */
    private static byte[] fullImage(MainActivity activity) {
        byte[] full = new byte[0x80000];
        Arrays.fill(full, (byte) 0xFF);
        // The 64K calibration goes at 0x70000 and fills the last 0x10000 bytes of the 0x80000
        // file; every byte before it stays 0xFF.
        System.arraycopy(activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"), 0, full, 0x70000, 0x10000);
        return full;
    }

    private static void openModules(MainActivity activity, byte[] image) throws Exception {
        open(activity, "full", image);
        tab(activity, "Tune");
        // "Open ▾" expands the modules panel that the tests act on.
        findByText(activity.getTunePage().root, "Open ▾").performClick();
        idle();
    }

    private static String panelText(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        collectText(activity.getTunePage().root, out);
        return out.toString();
    }

    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The switch in the card whose title is title. */
    static Switch switchFor(View root, String title) {
        // Climbs from the title view one ancestor at a time and checks each ancestor's direct
        // children for a Switch. It returns the first Switch found, or null if the title isn't
        // found or the top of the tree is reached.
        for (View v = findByText(root, title); v != null && v.getParent() instanceof ViewGroup; ) {
            ViewGroup g = (ViewGroup) v.getParent();
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i) instanceof Switch) return (Switch) g.getChildAt(i);
            }
            v = g;
        }
        return null;
    }
}
