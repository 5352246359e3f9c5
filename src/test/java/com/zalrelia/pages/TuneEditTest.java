/*
 * Tests the tune editing flow on a real stock calibration. A .bin is opened from Bins through the
 * shared open helper, its volumetric-efficiency map is raised one step, and Save rewrites the
 * checksums and can export a copy. Other tests check the same open path for an MS42-sized image,
 * an unknown software, a configuration change, an XDF from the XDF folder, the share intent and
 * the vehicle info dialog. allValid runs every checksum from TuneChecksums so that before and
 * after images can be compared.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ChecksumResult;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Open a .bin from Bins, edit a map in the map editor, save it with its checksums corrected. */
@RunWith(RobolectricTestRunner.class)
public class TuneEditTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @Test
    public void openEditAndSaveAnMs43Tune() throws Exception {
        MainActivity activity = start(false);
        byte[] tune = activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal");
        // The stock image must verify before the edit, so a failed check after Save can only come
        // from the edit or the save.
        assertTrue(allValid(tune));
        open(activity, "mytune", tune);
        String shown = pageText(activity);
        // The page reports the image size, its software name and the XDF chosen for it
        // automatically.
        assertTrue(shown, shown.contains("Opened mytune.bin (65536 bytes, ca430069.DAT)")
                && shown.contains("Auto XDF: MS430069_64K · 1 settings, 2 maps"));

        tab(activity, "Tune");
        raiseAllVe(activity);
        findByText(activity.getTunePage().root, "💾  Save").performClick();
        idle();
        // The positive button confirms the save dialog; that dialog stays open, and the export
        // step below uses it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The edited tune is saved beside the original with the suffix "_edit".
        byte[] saved = Files.readAllBytes(new File(StorageManager.getBinsDir(), "mytune_edit.bin").toPath());
        // "+" with step 0.5 on a map of X*0.5: every raw cell of the 8x8 table at 0x1100 goes up by one.
        for (int i = 0x1100; i < 0x1140; i++) assertEquals((byte) (tune[i] + 1), saved[i]);
        // Every byte before the map is unchanged.
        assertArrayEquals(Arrays.copyOfRange(tune, 0, 0x1100), Arrays.copyOfRange(saved, 0, 0x1100));
        // The edit broke the calibration CRC (0x3FE0); Save rewrote it, and every checksum verifies.
        assertFalse(Arrays.equals(Arrays.copyOfRange(tune, 0x3FE0, 0x3FE2), Arrays.copyOfRange(saved, 0x3FE0, 0x3FE2)));
        assertTrue(allValid(saved));

        // "Also export a copy…": the system's create-document answer gets the same bytes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File exported = new File(activity.getCacheDir(), "exported.bin");
        // Answers the create-document request with a cache file URI; the app writes the saved
        // bytes there.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        // The write happens after the result arrives, so the test waits until the file has
        // content.
        waitFor(activity, s -> exported.length() > 0);
        assertArrayEquals(saved, Files.readAllBytes(exported.toPath()));
    }

    @Test
    public void aTurnOfThePhoneKeepsTheOpenTuneAndItsEdit() throws Exception {
        // The controller is kept so the test can push a configuration change through it.
        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = controller.get();
        byte[] tune = activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal");
        open(activity, "mytune", tune);
        findByText(activity.getWindow().getDecorView(), "Tune").performClick();
        idle();
        raiseAllVe(activity);
        // The landscape qualifier plus configurationChange rotates the phone.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        // The same instance means the activity handled the change itself instead of being
        // recreated, so currentTune keeps its edit.
        assertTrue(controller.get() == activity);
        StringBuilder shown = new StringBuilder();
        collectText(activity.getTunePage().root, shown);
        assertFalse(shown.toString(), shown.toString().contains("No tune open"));
        assertEquals((byte) (tune[0x1100] + 1), activity.currentTune.bytes[0x1100]);
    }

    @Test
    public void anMs42TuneOpensAsMs42() throws Exception {
        MainActivity activity = start(false);
        byte[] tune = new byte[0x8000];
        // 32 KiB of 0xFF with a software name written at 0x40 is enough for the app to pick the
        // MS42 layout and its XDF.
        Arrays.fill(tune, (byte) 0xFF);
        put(tune, 0x40, "ca0110C6.DAT");
        open(activity, "ms42", tune);
        String shown = pageText(activity);
        assertTrue(shown, shown.contains("Opened ms42.bin (32768 bytes, ca0110C6.DAT)") && clusterOf(shown).contains("MS42"));
        tab(activity, "Tune");
        String page = "";
        // The Tune page fills in a little later, so this polls it for up to 5 s.
        for (int i = 0; i < 50 && !page.contains("MS42_0110C6_32K: 2 maps"); i++) {
            Thread.sleep(100);
            page = SystemPickerTest.tunePage(activity);
        }
        assertTrue(page, page.contains("MS42_0110C6_32K: 2 maps") && page.contains("Volumetric efficiency"));
    }

    @Test
    public void anUnknownTuneAfterAnMs43OneOffersNoMaps() throws Exception {
        MainActivity activity = start(false);
        open(activity, "mytune", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        byte[] other = new byte[0x10000];
        // A 64 KiB image whose software name matches no XDF.
        Arrays.fill(other, (byte) 0xFF);
        put(other, 0x40, "ca123456.DAT");
        Files.write(new File(StorageManager.getBinsDir(), "other.bin").toPath(), other);
        findByText(activity.getWindow().getDecorView(), "Open .bin file").performClick();
        SystemPickerTest.tap(activity, "other");
        // A tune is already open, so opening another asks to replace it.
        SystemPickerTest.tap(activity, "Replace");
        waitFor(activity, s -> s.contains("Opened other"));
        tab(activity, "Tune");
        String page = SystemPickerTest.tunePage(activity);
        assertTrue(page, page.contains("No maps for this software yet") && !page.contains("Volumetric efficiency"));
    }

    @Test
    public void anXdfFromTheXdfFolderLoadsWithItsCounts() throws Exception {
        MainActivity activity = start(false);
        open(activity, "mytune", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        Files.write(new File(StorageManager.getXdfDir(), "mine.xdf").toPath(), activity.readAsset("xdf/MS430069_64K.xdf"));
        tab(activity, "Tune");
        findByText(activity.getTunePage().root, "Load an XDF…").performClick();
        View file = null;
        // Polls the latest dialog, the XDF chooser, for up to 5 s until it lists "mine".
        for (int i = 0; i < 50 && file == null; i++) {
            Thread.sleep(100);
            idle();
            file = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "mine");
        }
        file.performClick();
        String shown = waitFor(activity, s -> s.contains("XDF mine.xdf: "));
        assertTrue(shown, shown.contains("XDF mine.xdf: 1 settings, 2 maps, 1 flags"));
    }

    @Test
    public void shareSendsTheOpenTuneThroughTheShareProvider() throws Exception {
        MainActivity activity = start(false);
        byte[] tune = activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal");
        open(activity, "mytune", tune);
        tab(activity, "Tune");
        findByText(activity.getTunePage().root, "Share").performClick();
        Intent chooser = null;
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT, and the send
        // intent carries the file as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zalrelia.files/share/mytune_working.bin", shared.toString());
        // Sharing first writes the open tune to Bins as name_working.bin with the same bytes, and
        // the content URI points to that file.
        assertArrayEquals(tune, Files.readAllBytes(new File(StorageManager.getBinsDir(), "mytune_working.bin").toPath()));
    }

    @Test
    public void vehicleInfoNamesTheStockCalibrationByItsCode() throws Exception {
        MainActivity activity = start(false);
        open(activity, "stock", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        findByText(activity.getWindow().getDecorView(), "Vehicle info").performClick();
        StringBuilder info = new StringBuilder();
        // Collects the dialog's text again on each pass until the calibration line appears, for at
        // most 5 s.
        for (int i = 0; i < 50 && !info.toString().contains("Calibration code"); i++) {
            Thread.sleep(100);
            idle();
            info.setLength(0);
            collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info);
        }
        assertTrue(info.toString(), info.toString().contains("Calibration code MADEUP1 fits"));
    }

    /** Opens "Volumetric efficiency" on the Tune page, raises all its cells a step and closes it. */
    private static void raiseAllVe(MainActivity activity) {
        findByText(activity.getTunePage().root, "Volumetric efficiency").performClick();
        idle();
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MapEditorTest.press(editor, "All");
        MapEditorTest.press(editor, "+");
        MapEditorTest.press(editor, "✕");
    }

    private static boolean allValid(byte[] image) {
        // verifyAll's items are cast to ChecksumResult. The first invalid one gives false, and an
        // empty result gives true.
        for (Object r : TuneChecksums.verifyAll(new TuneData2(image))) {
            if (!((ChecksumResult) r).isValid()) return false;
        }
        return true;
    }

    /** Puts the bytes into Bins as name.bin and opens it from the Read page's file chooser. */
    static void open(MainActivity activity, String name, byte[] bytes) throws Exception {
        Files.write(new File(StorageManager.getBinsDir(), name + ".bin").toPath(), bytes);
        findByText(activity.getWindow().getDecorView(), "Open .bin file").performClick();
        View file = null;
        for (int i = 0; i < 50 && file == null; i++) {
            Thread.sleep(100);
            idle();
            file = findByText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), name);
        }
        file.performClick();
        waitFor(activity, s -> s.contains("Opened " + name) || s.contains("Couldn"));
    }
}
