/*
 * encode() writes the name followed by four colours, each as eight upper-case hex digits with zero
 * padding, separated by pipes.
 */
package com.zalrelia.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GaugeThemeTest {

    @Test
    public void encodeJoinsNameAndEightDigitHexColours() {
        assertEquals("BMW Orange|FFFF8A1C|FF2A1204|FFFF3D14|FFFFB04D", GaugeTheme.DEFAULT.encode());
        // -1 gives FFFFFFFF, and an alpha of 7F is kept, so the alpha byte is always written.
        assertEquals("x|00000A0B|00000000|FFFFFFFF|7F000001",
                new GaugeTheme("x", 0x00000A0B, 0, -1, 0x7F000001).encode());
    }
}
