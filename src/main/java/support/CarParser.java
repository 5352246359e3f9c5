package support;

import app.tasks.FlashHelpers;

/**
 * Base of the claim outcome Thanks, and the vehicle-config parser the vehicle store uses (that of
 * FlashHelpers, inherited).
 */
public class CarParser extends FlashHelpers {
    public CarParser() {
    }
}
