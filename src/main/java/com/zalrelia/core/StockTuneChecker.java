package com.zalrelia.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares a tune with BMW's stock tables (the table cache of {@link TableEngine}): which stock
 * tune it was made from and which maps differ. Results are kept per tune content and definition.
 */
public final class StockTuneChecker {

    public static final StockTuneChecker INSTANCE = new StockTuneChecker();

    /** Set on a thread that must not start a comparison: only cached results are used there. */
    public static final ThreadLocal<Boolean> cacheBypass = new ThreadLocal<>();

    static final TypedLinkedMap summaries = new TypedLinkedMap(8, 0.75f, true, 0);

    static final ArrayList<kotlin.jvm.functions.Function0> waiting = new ArrayList<>();

    static boolean loading;

    private StockTuneChecker() {
    }

    /** Key prefix of the stock tables for this kind of tune, or null when there are none. */
    public static String stockKey(DataSource tune) {
        if (tune instanceof Ms45Tune) return ((Ms45Tune) tune).softwareId;
        if (tune instanceof Ms42TuneFile) return null;
        if (tune instanceof TuneData2) return "MS43/";
        if (tune instanceof Ms41Ecu) return "MS41/" + ((Ms41Ecu) tune).tuneId + "/";
        if (tune instanceof MssImage) return ((MssImage) tune).idText;
        return null;
    }

    /** Key of a tune's result: the definition file and the content of the tune. */
    static String summaryKey(DataSource tune, XdfFile xdf) {
        return System.identityHashCode(xdf) + ":" + tune.getBytes().length + ":" + Arrays.hashCode(tune.getBytes());
    }

    /** Key of the stock tables this file was made from (as {@link #getStockVersion}), or null. */
    public static String fileKey(DataSource tune, XdfFile xdf) {
        return getStockVersion(tune, xdf);
    }

    public static TuneSummary cachedSummary(DataSource tune, XdfFile xdf) {
        synchronized (summaries) {
            return (TuneSummary) summaries.get(summaryKey(tune, xdf));
        }
    }

    public static TuneSummary getCached(DataSource tune, XdfFile xdf) {
        return cachedSummary(tune, xdf);
    }

    /** The cached result, or a fresh comparison that is then cached. */
    public static TuneSummary checkStockCached(DataSource tune, XdfFile xdf) {
        TuneSummary cached = cachedSummary(tune, xdf);
        if (cached != null) return cached;
        TuneSummary summary = checkStock(tune, xdf);
        synchronized (summaries) {
            summaries.put(summaryKey(tune, xdf), summary);
        }
        return summary;
    }

    /** Key of the stock tables the tune was made from, or null when none matches. */
    public static String getStockVersion(DataSource tune, XdfFile xdf) {
        TuneSummary summary = Boolean.TRUE.equals(cacheBypass.get()) ? getCached(tune, xdf) : checkStockCached(tune, xdf);
        return summary != null && summary.status != TuneBase.Status.UNKNOWN ? summary.stockId : null;
    }

    /** True when the stock tune the tune was made from has stock values for this table. */
    public static boolean matchesStockValues(DataSource tune, XdfFile xdf, GridModel grid) {
        String version = getStockVersion(tune, xdf);
        if (version == null) return false;
        Map tables = (Map) TableEngine.INSTANCE.getTableMap().get(version);
        double[] stock = tables != null ? (double[]) tables.get(grid.title) : null;
        return stock != null && stock.length == grid.rowCount() * grid.colCount();
    }

    /** Compares the tune with every stock tune of its kind and keeps the closest. */
    public static TuneSummary checkStock(DataSource tune, XdfFile xdf) {
        String prefix = stockKey(tune);
        if (prefix == null) {
            return new TuneSummary(TuneBase.Status.UNKNOWN, null, null, 0, new ArrayList(), null, null, new ArrayList());
        }
        String best = null;
        int bestSame = -1;
        int bestCompared = 0;
        List bestDiffs = null;
        ArrayList<String> ties = new ArrayList<>();
        for (Object item : TableEngine.INSTANCE.getTableMap().entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String key = (String) entry.getKey();
            if (prefix.endsWith("/") ? !key.startsWith(prefix) : !key.equals(prefix)) continue;
            Map stockTables = (Map) entry.getValue();
            int same = 0;
            int compared = 0;
            ArrayList diffs = new ArrayList();
            for (GridModel grid : xdf.tables) {
                double[] stock = (double[]) stockTables.get(grid.title);
                if (stock == null || stock.length != grid.rowCount() * grid.colCount()) continue;
                double[][] cells = grid.readValues(tune);
                if (cells == null) continue;
                compared++;
                int changed = 0;
                int index = 0;
                for (double[] row : cells) {
                    for (double value : row) {
                        if (index < stock.length && Math.abs(value - stock[index]) > 1e-06 * Math.max(1.0, Math.abs(stock[index]))) {
                            changed++;
                        }
                        index++;
                    }
                }
                if (changed == 0) {
                    same++;
                } else {
                    diffs.add(new HelpTip(displayName(grid), grid.title, changed + " of " + stock.length + " cells differ from stock"));
                }
            }
            if (compared == 0) continue;
            if (same > bestSame) {
                best = key;
                bestSame = same;
                bestCompared = compared;
                bestDiffs = diffs;
                ties.clear();
            } else if (same == bestSame) {
                ties.add(key);
            }
        }
        if (best == null) {
            return new TuneSummary(TuneBase.Status.UNKNOWN, null, null, 0, new ArrayList(), null, null, new ArrayList());
        }
        String name = best.endsWith("/") ? best : best.substring(best.lastIndexOf('/') + 1);
        String note = ties.isEmpty() ? null : "It matches " + (ties.size() + 1) + " stock tunes equally well";
        TuneBase.Status status = bestDiffs.isEmpty() ? TuneBase.Status.STOCK : TuneBase.Status.TUNED;
        return new TuneSummary(status, best, name, bestCompared, bestDiffs, note, null, ties);
    }

    /** Runs the task now when the stock tables are loaded; otherwise loads them and runs it after. */
    public static Object whenReady(kotlin.jvm.functions.Function0 task) {
        if (TableEngine.sharedCache != null || TableEngine.activeSource == null) {
            return task.invoke();
        }
        synchronized (waiting) {
            waiting.add(task);
            if (loading) return null;
            loading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map tables = TableEngine.INSTANCE.getTableMap();
                TableEngine.sharedCache = new HashMap(tables);
                final ArrayList<kotlin.jvm.functions.Function0> ready;
                synchronized (waiting) {
                    ready = new ArrayList<>(waiting);
                    waiting.clear();
                    loading = false;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (kotlin.jvm.functions.Function0 queued : ready) {
                            queued.invoke();
                        }
                    }
                });
            }
        }, "stocktables").start();
        return null;
    }

    /** The tune with the bytes it was opened with, as an image of its own kind. */
    public static DataSource stockOf(DataSource tune) {
        return ModChecker.INSTANCE.withBytes(tune, tune.getOriginalBytes().clone());
    }

    /** Value of the constant titled id as the file was opened, or null when it can't be read. */
    public static Number readConstant(DataSource tune, XdfFile xdf, String id) {
        for (XdfConstant constant : xdf.constants) {
            if (constant.title.equals(id)) {
                return constant.evaluate(stockOf(tune));
            }
        }
        return null;
    }

    /** The map's description, or its title when it has none. */
    public static String displayName(GridModel grid) {
        String description = grid.description;
        return description != null && !description.isEmpty() ? description : grid.title;
    }
}
