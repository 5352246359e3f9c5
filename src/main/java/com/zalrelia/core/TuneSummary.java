package com.zalrelia.core;

import java.util.List;

/**
 * How a tune compares with BMW's stock tune it was made from: stock, tuned (with the maps that
 * differ) or unknown.
 */
public final class TuneSummary {

    /** Stock, tuned or unknown. */
    public final TuneBase.Status status;

    /** Id of the stock tune compared with, or null when none was found. */
    public final String stockId;

    /** Name of the stock tune compared with, or null when none was found. */
    public final String stockName;

    /** Number of maps and settings compared. */
    public final int mapCount;

    /** The maps that differ from stock, one {@link HelpTip} each. */
    public final List differences;

    /** A warning about the comparison, or null. */
    public final String note;

    /** Extra text shown after the description in parentheses, or null. */
    public final String detail;

    /** Keys of the other stock tunes the tune matches as well as the one named. */
    public final List extras;

    public TuneSummary(TuneBase.Status status, String stockId, String stockName, int mapCount, List differences,
            String note, String detail, List extras) {
        this.status = status;
        this.stockId = stockId;
        this.stockName = stockName;
        this.mapCount = mapCount;
        this.differences = differences;
        this.note = note;
        this.detail = detail;
        this.extras = extras;
    }

    /** One line for the user, e.g. "3 of 40 maps changed from stock 430069 …". */
    public final String describe() {
        switch (status) {
            case STOCK:
                return "BMW's stock tune " + stockName;
            case TUNED:
                int changed = differences.size();
                return changed + " of " + mapCount + (mapCount == 1 ? " map" : " maps") + " changed from stock " + stockName;
            default:
                return "not recognised as a stock tune or a tune of one";
        }
    }
}
