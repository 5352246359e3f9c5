package com.zalrelia.core;

/**
 * STAND-IN for the MS45 security-access key: the DME maker's seed-to-key computation is not part
 * of this project, and none is made up here. The key is the seed sent back unchanged, which only
 * a stand-in DME accepts; a real DME refuses it, and the session reports the refusal.
 */
public final class KwpUnlockStandIn {
    private KwpUnlockStandIn() {
    }

    public static byte[] keyFor(byte[] seed) {
        return seed.clone();
    }
}
