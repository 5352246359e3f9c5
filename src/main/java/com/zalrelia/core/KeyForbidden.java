package com.zalrelia.core;

/**
 * Reply of a locked-action POST (LicenseClient.postAction) with status 403: the server refused the
 * action for this key and phone. Sibling of {@link OkResult}, {@link Locked} and {@link NullEntry}.
 */
public final class KeyForbidden extends SectionBase {
    public static final KeyForbidden INSTANCE = new KeyForbidden();

    private KeyForbidden() {
    }

    @Override
    public String toString() {
        return "Forbidden";
    }
}
