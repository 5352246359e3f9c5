package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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

/** ⚙ on the Live page: the live setup form checks the diff ratio and tyre size before it saves. */
@RunWith(RobolectricTestRunner.class)
public class LiveSetupTest {
    @Test
    public void setupRejectsBadValuesWithTheCodesMessagesAndKeepsGoodOnes() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
        MainActivity activity = start(false);
        activity.showPage(3);
        idle();

        save(activity, "abc", "225", "45", "17", "4.35 2.50 1.66 1.23");
        assertEquals("Diff ratio like 3.38 (it's on the diff tag)", field("Final drive").getError().toString());
        save(activity, "3.38", "225", "95", "17", "4.35 2.50 1.66 1.23");
        assertEquals("Like 255 / 35 R 18", field("Tyre aspect").getError().toString());
        assertTrue(activity.getPrefs().getString("finalDrive", "").isEmpty());

        save(activity, "3.38", "225", "45", "17", "4.35 2.50 1.66 1.23");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Live setup saved: wideband"));
        // The form opens again with what was saved.
        open(activity);
        assertEquals("3.38", field("Final drive").getText().toString());
        assertEquals("225", field("Tyre width").getText().toString());
        assertEquals("4.35 2.50 1.66 1.23", field("Gear ratios (comma separated)").getText().toString());
    }

    @Test
    public void aFullTyreWidthMovesOnToTheAspect() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
        MainActivity activity = start(false);
        activity.showPage(3);
        idle();
        open(activity);
        EditText width = field("Tyre width");
        width.requestFocus();
        width.setText("255");
        assertTrue(field("Tyre aspect").hasFocus());
    }

    private static void open(MainActivity activity) {
        findByText(activity.getLivePage().getView(), "⚙").performClick();
        idle();
    }

    private static void save(MainActivity activity, String diff, String width, String aspect, String rim, String ratios) {
        open(activity);
        field("Final drive").setText(diff);
        field("Tyre width").setText(width);
        field("Tyre aspect").setText(aspect);
        field("Rim (inch)").setText(rim);
        field("Gear ratios (comma separated)").setText(ratios);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The form's field whose hint is given. */
    private static EditText field(String hint) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hint);
    }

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
