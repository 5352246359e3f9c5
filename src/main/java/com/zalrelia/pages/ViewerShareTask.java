/*
 * Builds an HTML viewer report from a log's channels, samples, time window, step size and
 * annotations. It writes the report into the share directory under a name made from the title, and
 * logs the file's size and channel count. It then hands the file and title to a UiTask on the UI
 * thread. Any Throwable along the way is shown to the user instead.
 */
package com.zalrelia.pages;

import app.tasks.ShareHelper;
import app.tasks.UiTask;

import com.zalrelia.MainActivity;
import com.zalrelia.ShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ViewerShareTask implements Runnable {
    public final List annotations;
    public final ArrayList channels;
    public final boolean fullRange;
    public final String label;
    public final FileSharer owner;
    public final List samples;
    public final double startTime;
    public final double endTime;
    public final double stepSize;
    public final com.zalrelia.core.LogDefinition viewerData;
    public final String title;

    public ViewerShareTask(com.zalrelia.core.LogDefinition viewerData, ArrayList channels, List samples, boolean fullRange, double startTime, double endTime, double stepSize, List annotations, String label, FileSharer owner, String title) {
        this.viewerData = viewerData;
        this.channels = channels;
        this.samples = samples;
        this.fullRange = fullRange;
        this.startTime = startTime;
        this.endTime = endTime;
        this.stepSize = stepSize;
        this.annotations = annotations;
        this.label = label;
        this.owner = owner;
        this.title = title;
    }

    @Override // java.lang.Runnable
    public final void run() {
        com.zalrelia.core.LogDefinition viewerData = this.viewerData;
        ArrayList channels = this.channels;
        List samples = this.samples;
        boolean fullRange = this.fullRange;
        double startTime = this.startTime;
        double endTime = this.endTime;
        double stepSize = this.stepSize;
        List annotations = this.annotations;
        String label = this.label;
        FileSharer sharer = this.owner;
        MainActivity mainActivity = sharer.activity;
        String title = this.title;
        try {
            // label must be non-null. A null label throws here and is caught below like any other
            // failure.
            kotlin.jvm.internal.Intrinsics.checkNotNull(label);
            com.zalrelia.core.RegionLoader report = com.zalrelia.core.CsvLogParser.buildReport(viewerData, channels, samples, fullRange, startTime, endTime, stepSize, annotations, label);
            int shareFlags = ShareProvider.noFlags;
            // The share cache is cleared before the report file is written.
            ShareHelper.clearShareCache(mainActivity);
            File shareDir = ShareHelper.getShareDir(mainActivity);
            int sharerFlag = FileSharer.initFlag;
            File out = new File(shareDir, ReadReports.sanitizeFileName(title).concat(".html"));
            // The report's boundaries value is cast to String and written as the whole file body.
            n.m_2.t0(out, (String) report.boundaries, w.a_2.a);
            String name = out.getName();
            // The size is in whole KB with truncation, so a 1500-byte file logs as 1 KB.
            long length = out.length() / 1024;
            int size = ((ArrayList) report.loaded).size();
            int step = report.count;
            // A step above 1 adds a thinning note; for example, step 4 logs ", every 4th sample)".
            // A step of 1 or less just closes the bracket.
            mainActivity.logMessage("Share: viewer " + name + " (" + length + " KB, " + size + " channels" + (step > 1 ? ", every " + step + "th sample)" : ")"));
            mainActivity.runOnUiThread(new UiTask(sharer, out, title, 14));
        } catch (Throwable t) {
            // A failure shows the message, or the Throwable's toString when the message is null.
            String message = t.getMessage();
            mainActivity.showMessage("Couldn't make the viewer", message == null ? t.toString() : message);
        }
    }
}
