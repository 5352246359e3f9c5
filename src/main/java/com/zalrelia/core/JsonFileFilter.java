/*
 * File filter that accepts only files whose names TextHelper.matchesFileName matches against the
 * .json suffix.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

import java.io.File;
import java.io.FileFilter;

public final class JsonFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File it) {
        return TextHelper.matchesFileName(it, "getName(...)", ".json", false);
    }
}
