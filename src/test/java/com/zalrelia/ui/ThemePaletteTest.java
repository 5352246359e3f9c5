package com.zalrelia.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemePaletteTest {

    @After
    public void backToDefault() {
        ThemePalette.applyTheme(GaugeTheme.DEFAULT);
    }

    @Test
    public void blendMovesEachChannelByTAndDropsAlpha() {
        // Exact halfway points and the two ends of t.
        assertEquals(Color.rgb(100, 150, 50),
                ThemePalette.blendColor(Color.argb(0x40, 200, 100, 0), Color.rgb(0, 200, 100), 0.5F));
        assertEquals(Color.rgb(10, 20, 30),
                ThemePalette.blendColor(Color.argb(0, 10, 20, 30), Color.WHITE, 0F));
        assertEquals(Color.WHITE, ThemePalette.blendColor(Color.rgb(10, 20, 30), Color.WHITE, 1F));
        // Documented example (ThemePalette.java:104): channel 200 toward 0 at t = 0.6 gives 80.
        // Fails today: float error plus the int cast in blendChannel (line 117) gives 79.
        assertEquals(Color.rgb(80, 80, 80),
                ThemePalette.blendColor(Color.rgb(200, 200, 200), Color.BLACK, 0.6F));
    }

    @Test
    public void amberAccentBrightensOnlyForSaturatedOrangeYellowGlow() {
        int bright = Color.parseColor("#FFE83A");
        int normal = Color.parseColor("#F5A524");
        ThemePalette.applyTheme(GaugeTheme.DEFAULT); // orange glow, hue ~29
        assertEquals(bright, ThemePalette.amberAccent);
        ThemePalette.applyTheme(GaugeTheme.ALL.get(5)); // Racing Red, hue ~4
        assertEquals(normal, ThemePalette.amberAccent);
        ThemePalette.applyTheme(new GaugeTheme("pale", Color.rgb(255, 230, 200), 0xFF000000, 0, 0));
        assertEquals(normal, ThemePalette.amberAccent); // orange hue but saturation ~0.22
        ThemePalette.applyTheme(GaugeTheme.ALL.get(4)); // Halo Blue
        assertEquals(normal, ThemePalette.amberAccent);
    }
}
