package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.idle;
import static com.zalrelia.pages.ConnectIdentifyTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;

import com.zalrelia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Files on the phone: the start-up question about files access. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @Test
    public void theFirstStartAsksOnceForFilesAccessThenShowsTheWait() {
        // All files access not given (the host gives it by default).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        start(false);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Files on this phone", String.valueOf(shadowOf(question).getTitle()));
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("removes this wait"));

        start(false);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("removes this wait"));
    }
}
