package com.zalrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithHeaderAndPageTabsAndShowPageTracksTheIndex() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> labels = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), labels);
        assertTrue(labels.containsAll(List.of("Read", "Tune", "Flash", "Live", "≡")));
        assertEquals(0, activity.attempts);
        activity.showPage(3);
        assertEquals(3, activity.attempts);
        assertTrue(activity.isAlive());
    }

    private static void collectButtons(View view, List<String> out) {
        if (view instanceof Button) out.add(((Button) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectButtons(group.getChildAt(i), out);
        }
    }
}
