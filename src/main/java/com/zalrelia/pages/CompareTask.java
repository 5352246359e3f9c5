/*
 * Task over a ChartState whose kind picks one of two actions. Kind 0 clears the panel and restores
 * the last log of its page. Any other kind aligns the page's log with the second run, then shows
 * the result. Both branches return Unit.
 */
package com.zalrelia.pages;

import android.widget.Toast;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.LogAlignment;
import com.zalrelia.core.LogTiming;

public final class CompareTask implements p.a_2 {
    public final int kind;
    public final ChartState panel;

    public CompareTask(ChartState panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                {
                    ChartState comparePanel = this.panel;
                    comparePanel.clear();
                    comparePanel.compareState.restoreLastLog();
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    ChartState comparePanel = this.panel;
                    GraphPage page = comparePanel.compareState;
                    LogDefinition logA = page.log;
                    // Does nothing unless both the page log and the second run are loaded.
                    if (logA != null) {
                        LogDefinition logB = comparePanel.secondRun;
                        if (logB != null) {
                            LogAlignment result = LogTiming.compare(logA, logB);
                            // The computed delta becomes the graph's comparison offset, and the
                            // offset text is refreshed. The alignment summary is shown as a toast;
                            // duration 0 is Toast.LENGTH_SHORT.
                            page.graphView.setCompareOffset(result.delta);
                            comparePanel.updateOffsetText();
                            Toast.makeText(comparePanel.activity, result.describe(), 0).show();
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
