package com.zalrelia.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the tune of an MS41 flash on the phone until the flash has finished, so an interrupted
 * flash can be finished later. Each unit has "&lt;unitKey&gt;.bin" with the tune and
 * "&lt;unitKey&gt;.txt" with the path of the backup taken before the flash.
 */
public final class TuneCache {

    /** The folder holding the cached files. */
    public final File folder;

    public TuneCache(File folder) {
        this.folder = folder;
    }

    /** Whether a unit key can name cache files: not empty, letters and digits only. */
    public static boolean isValidUnitKey(String unitKey) {
        if (unitKey == null || unitKey.isEmpty()) {
            return false;
        }
        for (int i = 0; i < unitKey.length(); i++) {
            if (!Character.isLetterOrDigit(unitKey.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The tune file of a unit. */
    public final File fileFor(String unitKey) {
        return new File(folder, unitKey + ".bin");
    }

    /**
     * Caches the tune about to be flashed and the path of the unit's backup. Throws when the key
     * can't name a file or the files can't be written, so the flash doesn't start uncached.
     */
    public final void store(String unitKey, String backupPath, byte[] tune) throws IOException {
        if (!isValidUnitKey(unitKey)) {
            throw new IOException("Can't keep the tune for unit \"" + unitKey + "\".");
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        Files.write(fileFor(unitKey).toPath(), tune);
        Files.write(new File(folder, unitKey + ".txt").toPath(), backupPath.getBytes(StandardCharsets.UTF_8));
    }

    /** The cached tune of a unit, or null when there is none or it can't be read. */
    public final byte[] loadTune(String unitKey) {
        if (!isValidUnitKey(unitKey)) {
            return null;
        }
        File file = fileFor(unitKey);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
