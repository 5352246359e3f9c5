package com.zalrelia.core;

/**
 * Reply of a locked-action POST (LicenseClient.postAction) when the server says the key was
 * revoked. Sibling of {@link OkResult}, {@link Locked} and {@link NullEntry}.
 */
public final class KeyRevoked extends SectionBase {
    public static final KeyRevoked INSTANCE = new KeyRevoked();

    private KeyRevoked() {
    }

    @Override
    public String toString() {
        return "Revoked";
    }
}
