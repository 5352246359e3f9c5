package util;

import app.tasks.FlashHelpers;

/** The DS2 frame parser under the name the MS41 support code uses (inherited from FlashHelpers). */
public class CarParser extends FlashHelpers {
    public CarParser() {
    }
}
