package tasks;

import app.tasks.FlashHelpers;

/**
 * Base of the small status value objects (StatusCode, ReadMode), and the DS2 frame helpers the
 * fault reader and the EWS logging wrapper use (those of FlashHelpers, inherited).
 */
public class CarParser extends FlashHelpers {
    public CarParser() {
    }
}
