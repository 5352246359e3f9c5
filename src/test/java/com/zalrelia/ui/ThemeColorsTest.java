/*
 * ThemeColors holds its colours in static fields, and applyTheme(true) and applyTheme(false)
 * rewrite the surface and text colours in place while fixed colours such as dangerRed stay put.
 */
package com.zalrelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    /**
     * The colours are static, so each test is followed by a return to day mode to keep the night
     * palette from leaking into other tests.
     */
    @After
    public void backToDay() {
        ThemeColors.applyTheme(false);
    }

    @Test
    public void nightSwitchesSurfacesAndTextButKeepsFixedColours() {
        // Captured before the switch, so the check below shows that night mode leaves this colour
        // unchanged.
        int dangerRed = ThemeColors.dangerRed;
        ThemeColors.applyTheme(true);
        assertTrue(ThemeColors.darkMode);
        assertEquals(Color.parseColor("#1A1B1E"), ThemeColors.surfaceBase);
        assertEquals(Color.parseColor("#F3F1ED"), ThemeColors.textPrimary);
        assertEquals(ThemeColors.primaryOrange, ThemeColors.secondaryOrange);
        assertEquals(dangerRed, ThemeColors.dangerRed);

        ThemeColors.applyTheme(false);
        assertEquals(Color.parseColor("#E4E7EA"), ThemeColors.surfaceBase);
        assertEquals(Color.parseColor("#16191E"), ThemeColors.textPrimary);
    }
}
