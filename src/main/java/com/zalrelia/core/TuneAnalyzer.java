package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks for signs that a tune is set up for boost or big injectors, against the closest stock
 * tune: map axes stretched well past stock, and fuel scaled for injectors larger than stock.
 */
public final class TuneAnalyzer {

    private TuneAnalyzer() {
    }

    /**
     * xdf describes the stock tunes (430069); tuneXdf, when given, describes the tune itself. With
     * a summary that says the tune is stock there is nothing to look for; with a tuned summary only
     * the maps it lists as changed are looked at.
     */
    public static MeasurementHolder measure(TuneData2 tune, XdfFile xdf, List stockCals, XdfFile tuneXdf,
            TuneSummary summary) {
        ArrayList<String> found = new ArrayList<>();
        boolean flagged = false;
        if (summary != null && summary.status == TuneBase.Status.STOCK) {
            return new MeasurementHolder(found, e.a0.a, false);
        }
        XdfFile own = tuneXdf != null ? tuneXdf : xdf;
        ArrayList<String> changed = null;
        if (summary != null && summary.status == TuneBase.Status.TUNED) {
            changed = new ArrayList<>();
            for (Object difference : summary.differences) {
                changed.add(((HelpTip) difference).name);
            }
        }
        DataBlock base = TuneBuilder.closestStockTune(tune, stockCals);
        if (base != null) {
            TuneData2 stock = new TuneData2(base.bytes);
            for (GridModel table : own.tables) {
                if (changed != null && !changed.contains(table.title)) continue;
                TableSpec stockSpec = xdf.findByTitle(table.title);
                if (!(stockSpec instanceof GridModel)) continue;
                GridModel stockTable = (GridModel) stockSpec;
                String x = stretched(own.axisValues(tune, table.xAxis, table.colCount()),
                        xdf.axisValues(stock, stockTable.xAxis, stockTable.colCount()));
                String y = stretched(own.axisValues(tune, table.yAxis, table.rowCount()),
                        xdf.axisValues(stock, stockTable.yAxis, stockTable.rowCount()));
                if (x != null) found.add(table.title + " axis goes to " + x);
                if (y != null) found.add(table.title + " axis goes to " + y);
            }
        }
        if (tuneXdf == null) {
            Integer injectors = TuneBuilder.analyze(xdf, stockCals, tune).code;
            // Fuel scaled for injectors well above the largest stock size (254 cc).
            if (injectors != null && injectors > 254 * 1.15) {
                found.add("fuel set for about " + injectors + " cc injectors");
                flagged = true;
            }
        }
        return new MeasurementHolder(found, e.a0.a, flagged);
    }

    /** "tune top (stock top)" when the tune's axis ends more than a quarter past stock, else null. */
    private static String stretched(List<Double> tuneAxis, List<Double> stockAxis) {
        if (tuneAxis == null || stockAxis == null || tuneAxis.isEmpty() || stockAxis.isEmpty()) return null;
        double tuneTop = Double.NEGATIVE_INFINITY;
        for (Double v : tuneAxis) tuneTop = Math.max(tuneTop, v);
        double stockTop = Double.NEGATIVE_INFINITY;
        for (Double v : stockAxis) stockTop = Math.max(stockTop, v);
        if (stockTop > 0 && tuneTop > stockTop * 1.25) {
            return String.format(Locale.US, "%.1f (stock %.1f)", tuneTop, stockTop);
        }
        return null;
    }
}
