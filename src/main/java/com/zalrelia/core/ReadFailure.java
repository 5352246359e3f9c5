/*
 * Recognises files from failed reads by a suffix in their name and turns that suffix into the
 * message shown when such a file is refused. suffixOf finds the suffix, describeBadRead maps it to
 * text, and reasonFor handles a missing name before delegating.
 */
package com.zalrelia.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * File-name suffixes that mark a bad DME read, and the message telling
 * why such a file won't be flashed.
 */
public abstract class ReadFailure {
    public static final List<String> suffixes = e.o.n0(new String[]{"_BADSUM", "_INCOMPLETE", "_BADREAD", "_HALF_WRITTEN", "_UNCONFIRMED"});

    /**
     * Tries the suffixes in list order and returns the first one accepted by w.g_2.B with false as
     * its third argument, or null when none is accepted.
     */
    public static String suffixOf(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "name");
        Iterator it = suffixes.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Object next = it.next();
            String str2 = (String) next;
            if (w.g_2.B(str, str2, false)) {
                return str2;
            }
        }
    }

    /** Why a file of this name won't be flashed, or null; a tune with no file name has no suffix. */
    public static String reasonFor(String name) {
        // The null check matters here because describeBadRead rejects a null name through its
        // parameter check.
        return name == null ? null : describeBadRead(name);
    }

    public static String describeBadRead(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "name");
        String suffixOf = suffixOf(str);
        // A null result means the name carries no recognised failure suffix.
        if (suffixOf == null) {
            return null;
        }
        switch (suffixOf) {
            case "_BADSUM":
                return "This file came from a DME read that had checksums that didn't match, so VaneWorks won't flash it. Read the car again.";
            case "_INCOMPLETE":
                return "This file came from a DME read that wasn't complete (parts are just FF), so VaneWorks won't flash it. Read the car again.";
            case "_BADREAD":
                return "This file came from a DME read that gave different bytes for the same place, so VaneWorks won't flash it. Read the car again.";
            case "_HALF_WRITTEN":
                return "This file came from a DME read that was taken from a half-written DME, so VaneWorks won't flash it. Read the car again.";
            // _UNCONFIRMED is the only listed suffix without its own case, so it lands here;
            // Locale.ROOT keeps the lowercasing independent of the device's language.
            default:
                String lowerCase = w.g_2.Q(suffixOf, "_").toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                return "This file came from a DME read that wasn't good (" + lowerCase + "), so VaneWorks won't flash it. Read the car again.";
        }
    }
}
