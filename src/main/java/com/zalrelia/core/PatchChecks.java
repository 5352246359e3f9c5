package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks of the known program patches against a DME and a tune: whether the DME's program has a
 * patch in, and whether the tune leaves that patch's settings blank (all 0xFF).
 */
public final class PatchChecks {

    private PatchChecks() {
    }

    /** TRUE when the program bytes read are the patched ones, FALSE when stock, null otherwise. */
    public static Boolean matchSignature(PatchEntry patch, byte[] read) {
        if (read == null) {
            return null;
        }
        if (Arrays.equals(read, patch.patched)) {
            return Boolean.TRUE;
        }
        if (Arrays.equals(read, patch.bytes)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** True when every settings byte of the patch lies in the tune and is 0xFF. */
    public static boolean settingsBlank(TuneData2 tune, PatchEntry patch) {
        for (int i = 0; i < patch.settingsLength; i++) {
            Integer offset = tune.toFileOffset(patch.settingsAddress + i);
            if (offset == null || (tune.bytes[offset.intValue()] & 255) != 255) {
                return false;
            }
        }
        return patch.settingsLength > 0;
    }

    private static List blankPatches(TuneData2 tune, List matches) {
        ArrayList found = new ArrayList();
        List variants = Ms42TuneFile.VARIANTS;
        int count = Math.min(variants.size(), matches.size());
        for (int i = 0; i < count; i++) {
            PatchEntry patch = (PatchEntry) variants.get(i);
            if (Boolean.TRUE.equals(matches.get(i)) && settingsBlank(tune, patch)) {
                found.add(patch);
            }
        }
        return found;
    }

    /** One line for every patch that is in the DME's program while the tune leaves its settings blank. */
    public static ArrayList blankPatchWarnings(TuneData2 tune, List matches) {
        ArrayList warnings = new ArrayList();
        for (Object item : blankPatches(tune, matches)) {
            PatchEntry patch = (PatchEntry) item;
            warnings.add(patch.name + " is in the DME's program, but this tune leaves its settings blank: " + patch.blankWarning + ".");
        }
        return warnings;
    }

    /** The message that stops the flash: a patch whose blank settings switch it on, or null. */
    public static String firstBlankPatchWarning(TuneData2 tune, List matches) {
        for (Object item : blankPatches(tune, matches)) {
            PatchEntry patch = (PatchEntry) item;
            if (patch.blankReadsOn) {
                return "The DME's program has the " + patch.name + " patch, but this tune leaves its settings blank: "
                        + patch.blankWarning + ".\n\nNothing was written. Set the patch's values in the tune (or use a tune made for this program), then flash again.";
            }
        }
        return null;
    }

    /** Lines for the flash confirmation: patches in the program whose blank settings only make them misbehave. */
    public static List patchSettingNotes(TuneData2 tune, List matches) {
        ArrayList notes = new ArrayList();
        for (Object item : blankPatches(tune, matches)) {
            PatchEntry patch = (PatchEntry) item;
            if (!patch.blankReadsOn) {
                notes.add(patch.name + " is in the DME's program but its settings in this tune are blank (" + patch.blankWarning + ")");
            }
        }
        return notes;
    }
}
