/*
 * Holds one opened log: its definition and source file, the sample list, x and y bounds, an
 * optional comparison log, an export file and a scale factor. All fields are final.
 */
package com.zalrelia.pages;

import com.zalrelia.core.LogDefinition;

import java.io.File;
import java.util.List;

public final class LogSession {
    public final File exportFile;
    public final File file;
    public final LogDefinition log;
    public final LogDefinition compareLog;
    public final List samples;
    public final double scale;
    public final double xMin;
    public final double xMax;
    public final double yMax;
    public final double yMin;

    /**
     * Only the log definition is checked for null. The arguments give yMin before yMax, the
     * reverse of the field order.
     */
    public LogSession(LogDefinition logDefinition, File file, List list, double d, double d2, double d3, double d4, LogDefinition logDefinition2, File file2, double d5) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logDefinition, "log");
        this.log = logDefinition;
        this.file = file;
        this.samples = list;
        this.xMin = d;
        this.xMax = d2;
        this.yMin = d3;
        this.yMax = d4;
        this.compareLog = logDefinition2;
        this.exportFile = file2;
        this.scale = d5;
    }
}
