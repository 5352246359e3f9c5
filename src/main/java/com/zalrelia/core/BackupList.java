package com.zalrelia.core;

import app.tasks.UnitKeys;
import d.Pair;
import e.CollectionsKt;
import e.EmptyMap;
import e.MapsKt;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import n.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import w.StringsKt;

/**
 * Remembers which 256K file belongs to which unit, in a small text file of
 * "unitKey=path" lines, and finds a matching file again.
 */
public final class BackupList {
    public final File file;

    public BackupList(File file) {
        this.file = file;
    }

    /**
     * True if [data] is a 256K image whose file name isn't skipped, that
     * parses as a valid, unmodified image of [model] with every checksum
     * good, and whose key region gives [unitKey].
     */
    public static boolean matchesUnit(File file, byte[] data, String unitKey, String model) {
        // Cheap checks come first: size, then file name, then a full parse. Anything else means no
        // match.
        if (data.length == 262144) {
            for (Object fragment : ReadFailure.suffixes) {
                String name = file.getName();
                if (StringsKt.contains(name, (String) fragment, false)) {
                    return false;
                }
            }
            Ms41Ecu image;
            try {
                // A file that doesn't parse is simply not a match.
                image = new Ms41Ecu(data, null);
            } catch (Exception e) {
                return false;
            }
            if (image.is256K && !image.modified && Intrinsics.areEqual(image.program, model)) {
                // One bad checksum rejects the file.
                List blocks = image.getAllChecks();
                for (Object block : blocks) {
                    if (!((Diagnostic) block).blocking) {
                        return false;
                    }
                }
                // The key region is as long as unitKeyRange, and UnitKeys turns it into the key
                // compared with [unitKey].
                int size = CollectionsKt.count(Ms41Ecu.unitKeyRange);
                byte[] keyRegion = new byte[size];
                for (int i = 0; i < size; i++) {
                    // Key region is read with address bit 14 flipped.
                    keyRegion[i] = data[(Ms41Ecu.unitKeyRange.first + i) ^ 0x4000];
                }
                return Intrinsics.areEqual(UnitKeys.of(keyRegion), unitKey);
            }
        }
        return false;
    }

    /**
     * Finds a file that belongs to this unit: first the remembered one, then
     * any file of [folder], in sorted order. Returns the file and its
     * content, or null.
     */
    public final TuneBlob findValidFile(List folder, String unitKey, String model) {
        // The remembered path is tried first and must still pass every check of matchesUnit.
        String remembered = (String) readMap().get(unitKey);
        if (remembered != null) {
            File f = new File(remembered);
            byte[] d = null;
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Files of any other size are skipped without reading, and read errors skip the
                // file silently.
                if (f.isFile() && f.length() == 262144) {
                    d = FilesKt.readBytes(f);
                }
            } catch (IOException e) {
            }
            if (d != null) {
                byte[] bytes = matchesUnit(f, d, unitKey, model) ? d : null;
                if (bytes != null) {
                    // The last flag is false when the remembered file matched.
                    return new TuneBlob(f, bytes, false);
                }
            }
        }
        ArrayList files = new ArrayList();
        Iterator it = folder.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            File f2 = (File) next;
            if (f2.isFile()) {
                files.add(next);
            }
        }
        // Only regular files are scanned, in the comparator's order, so the first match returned
        // is stable.
        for (File f3 : (List<File>) CollectionsKt.sortedWith(files, TuneUtil.createGroup(new ConversionFunction2(2), new ResultMapper(27)))) {
            byte[] bytes3 = null;
            try {
                if (false) {
                    throw (IOException) null;
                }
                if (f3.isFile() && f3.length() == 262144) {
                    bytes3 = FilesKt.readBytes(f3);
                }
            } catch (IOException e2) {
            }
            if (bytes3 != null && matchesUnit(f3, bytes3, unitKey, model)) {
                // This flag is true only if a remembered path existed but didn't match.
                return new TuneBlob(f3, bytes3, remembered != null);
            }
        }
        return null;
    }

    /** Remembers [file] for this unit; only the first file per unit is kept. */
    public final void remember(File file, String unitKey) {
        Map map = readMap();
        // An existing entry is never replaced, so the first file remembered for a unit stays.
        if (!map.containsKey(unitKey)) {
            String absolutePath = file.getAbsolutePath();
            Map mapPlus = MapsKt.plus(map, new Pair(unitKey, absolutePath));
            // An IOException is swallowed, and the caller isn't told the entry wasn't saved.
            try {
                if (false) {
                    // Keeps the catch below legal: FilesKt throws IOException undeclared.
                    throw (IOException) null;
                }
                File parentFile = this.file.getAbsoluteFile().getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(this.file.getPath());
                sb.append(".tmp");
                File file2 = new File(sb.toString());
                // Write a temporary file, then move it over the list.
                FilesKt.writeText(file2, CollectionsKt.joinToString(mapPlus.entrySet(), "", null, null, new ConversionFunction2(4), 30));
                // If the rename fails, the old list is deleted and the rename tried once more.
                // Between the two steps the list is briefly gone.
                if (!file2.renameTo(this.file)) {
                    this.file.delete();
                    file2.renameTo(this.file);
                }
            } catch (IOException e) {
            }
        }
    }

    /** Reads the "unitKey=path" lines; lines without a 64-character key are skipped. */
    public final Map readMap() {
        try {
            if (false) {
                throw (IOException) null;
            }
            if (this.file.isFile()) {
                List lines = FilesKt.readLines(this.file);
                ArrayList pairs = new ArrayList();
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    String line = (String) next;
                    // Split at the first '=' only, so a path may itself contain '='.
                    List parts = StringsKt.split(line, new char[]{'='}, 2);
                    // Keys must be exactly 64 characters. Malformed lines are dropped, not fatal.
                    if (parts.size() != 2 || ((String) parts.get(0)).length() != 64) {
                        parts = null;
                    }
                    Pair pairTo = parts != null ? new Pair(parts.get(0), parts.get(1)) : null;
                    if (pairTo != null) {
                        pairs.add(pairTo);
                    }
                }
                return MapsKt.toMap(pairs);
            }
        } catch (IOException e) {
        }
        // A missing or unreadable list reads as empty.
        return EmptyMap.INSTANCE;
    }
}
