package com.zalrelia.pages;

/** A step button of the compare bar (kind 0): moves the second log by ms milliseconds. */
public final class OffsetStepAction implements p.a_2 {
    public final ChartState panel;
    public final double ms;
    public final int kind;

    public OffsetStepAction(ChartState panel, double ms, int kind) {
        this.panel = panel;
        this.ms = ms;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        com.zalrelia.ui.LogGraphView graph = panel.compareState.graphView;
        graph.setCompareOffset(graph.getCompareOffset() + ms);
        panel.updateOffsetText();
        return kotlin.Unit.INSTANCE;
    }
}
