package com.zalrelia.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The files that make up one log: the file itself and its .xdl / .csv twin of the same name, when there is one. */
public final class LogFiles {

    public static List<File> listFor(File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        for (String ext : new String[]{".xdl", ".csv"}) {
            File twin = new File(file.getParentFile(), base + ext);
            if (!twin.getName().equals(name) && twin.isFile()) {
                files.add(twin);
            }
        }
        return files;
    }
}
