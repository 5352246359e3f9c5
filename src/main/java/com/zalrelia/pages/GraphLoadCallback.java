/*
 * Receives a parsed log and loads it into the graph page together with its file and a start value
 * of 0.0. Mode 0 also logs that the file was reopened from last time.
 */
package com.zalrelia.pages;

import app.tasks.TextHelper;
import com.zalrelia.core.LogDefinition;

import java.io.File;

/**
 * Loads a parsed log into the graph page; mode 0 also notes that it was reopened from last time.
 */
public final class GraphLoadCallback implements p.l_2 {
    /**
     * 0 adds the "reopened" log line; any other value only loads.
     */
    public final int mode;
    public final GraphPage graph;
    public final File file;

    public GraphLoadCallback(GraphPage graphPage, File file, int i) {
        this.mode = i;
        this.graph = graphPage;
        this.file = file;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.mode) {
            case 0:
                LogDefinition logDefinition = (LogDefinition) obj;
                GraphPage graphPage = this.graph;
                File file = this.file;
                // Both modes pass 0.0 as the third argument, so the graph opens from the same
                // starting point.
                graphPage.loadLog(logDefinition, file, 0.0d);
                TextHelper.logJoined(graphPage.activity, "Graph: reopened ", file.getName(), " from last time");
                break;
            default:
                LogDefinition logDefinition2 = (LogDefinition) obj;
                this.graph.loadLog(logDefinition2, this.file, 0.0d);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
