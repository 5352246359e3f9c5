package com.zalrelia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AxisMath;
import com.zalrelia.core.BinAxis;
import com.zalrelia.core.Channel;
import com.zalrelia.core.LaneSeries;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.TableAxis;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.RenderTextWatcher;
import com.zalrelia.pages.ThresholdRunnable;

import infoText.Pair;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The X-Y plot of a log: a full-screen dialog that puts the samples of up to six channels (lanes)
 * over one X channel (plotValue, rpm by default), binned along X with a mean line per bin
 * (LogXYView). Overlays: WOT only, shifts kept or dropped, points coloured by gear. The choices are
 * kept in prefs xyX, xyLanes, xyWot, xyShifts and xyGear.
 */
public final class ClusterScreen {
    /** The screen opened last (PageAction2 kind 12). */
    public static ClusterScreen current;
    /** The screen whose dialog is showing; cleared by DialogDismissListener. */
    public static ClusterScreen currentDialog;

    /** Pedal or throttle position (%) from which a sample counts as wide open. */
    public static final double WOT_PERCENT = 78.0;
    /** Samples this close (ms) to a gear change are shifting; dropped unless plotShifts. */
    public static final long SHIFT_WINDOW_MS = 500L;
    public static final int MAX_LANES = 6;

    public final MainActivity activity;
    public final ViewFactory factory;
    /** The same view factory, under the name the channel search reads it by. */
    public final ViewFactory licenseStatus;
    public final Scaler scaler;
    public final SharedPreferences prefs;
    public final LogDefinition log;
    /** The channels of the log that can be plotted. */
    public final List<Channel> channels;
    /** Ids of the picked lanes, in lane order. */
    public final ArrayList<String> pending = new ArrayList<>();
    /** Channel id to display name. */
    public final p.l_2 idLabel;
    /** Channel to (unit, decimals, value converter) as the graph shows it. */
    public final p.l_2 channelDetails;
    private final Function1 valuesOf;
    private final Function1 colorOf;

    /** Id of the X channel. */
    public String plotValue;
    public boolean plotWot;
    public boolean plotShifts;
    public boolean plotGear;

    public final LinearLayout rootView;
    public final LinearLayout filterRow;
    public final LogXYView plot;
    public final Dialog dialog;
    private final TextView xButton;
    private String builtX;

    /** Turns dp into pixels for layout thresholds. */
    public static final class Scaler {
        private final ViewFactory ui;

        Scaler(ViewFactory ui) {
            this.ui = ui;
        }

        public int scale(int dp) {
            return ui.dp(dp);
        }
    }

    /**
     * available holds the graph's channels (Channel), shown the ids the graph shows (the first lanes
     * when no lanes were saved). The callbacks give a channel's colour (a lane is drawn in the colour
     * its channel has on the graph), name, unit triple and, for computed channels, its per-sample
     * values (double[]).
     */
    public ClusterScreen(MainActivity activity, LogDefinition log, List available, List shown, Function1 colorOf,
                         Function1 labelOf, Function1 unitOf, Function1 valuesOf) {
        this.activity = activity;
        this.factory = activity.getUi();
        this.licenseStatus = this.factory;
        this.scaler = new Scaler(this.factory);
        this.prefs = activity.getPrefs();
        this.log = log;
        this.valuesOf = valuesOf;
        this.colorOf = colorOf;
        this.idLabel = id -> labelOf.invoke(id);
        this.channelDetails = ch -> unitOf.invoke(ch);

        this.channels = new ArrayList<>();
        for (Object o : available) {
            Channel ch = (Channel) o;
            if (log.getKeys().contains(ch.channelId) || valuesOf.invoke(ch.channelId) instanceof double[]) {
                channels.add(ch);
            }
        }
        String nKey = AxisMath.findNKey(log);
        plotValue = prefs.getString("xyX", nKey != null ? nKey : "N");
        String savedLanes = prefs.getString("xyLanes", null);
        List<String> lanes = savedLanes != null && !savedLanes.isEmpty() ? Arrays.asList(savedLanes.split(",")) : shown;
        for (Object id : lanes) {
            if (findChannel((String) id) != null && !pending.contains(id) && pending.size() < MAX_LANES) {
                pending.add((String) id);
            }
        }
        plotWot = prefs.getBoolean("xyWot", false);
        plotShifts = prefs.getBoolean("xyShifts", true);
        plotGear = prefs.getBoolean("xyGear", false);

        rootView = factory.column(0, 0);
        rootView.setBackgroundColor(ThemeColors.surfaceBase);
        rootView.setOnApplyWindowInsetsListener(new InsetsPaddingListener(this));
        LinearLayout header = factory.row();
        TextView title = factory.label("X-Y plot", 18f, ThemeColors.textPrimary, true);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        header.addView(factory.makeMenuItem("\u2630  Channels", ThemeColors.accentBlue,
                () -> { showChoice("Channels", false, pending, this::setLanes); return kotlin.Unit.INSTANCE; }), factory.weighted(1.2f, 6));
        xButton = factory.makeMenuItem("X: " + plotValue, ThemeColors.accentBlue, new MenuAction(this, 0));
        header.addView(xButton, factory.weighted(1f, 6));
        header.addView(factory.makeMenuItem("\u21bb", ThemeColors.accentBlue, new MenuAction(this, 1)), factory.weighted(0.5f, 6));
        TextView close = factory.makeMenuItem("\u2715", ThemeColors.textSecondary, () -> kotlin.Unit.INSTANCE);
        close.setOnClickListener(new DialogClickListener(1, this));
        header.addView(close, factory.weighted(0.5f, 0));
        rootView.addView(header);
        filterRow = factory.row();
        rootView.addView(filterRow);
        plot = new LogXYView(activity);
        rootView.addView(plot, new LinearLayout.LayoutParams(-1, 0, 1f));
        // The overlay chips only show when the screen is tall enough for them and the plot.
        rootView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (b - t != ob - ot) v.post(new ThresholdRunnable(this, b - t, 0, 1));
        });

        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(rootView);
        dialog.setOnShowListener(d -> currentDialog = this);
        dialog.setOnDismissListener(new DialogDismissListener(this));
        redraw();
    }

    private Channel findChannel(String id) {
        for (Channel ch : channels) {
            if (ch.channelId.equals(id)) return ch;
        }
        return null;
    }

    private Object setLanes(Object picked) {
        pending.clear();
        for (Object id : (List) picked) {
            if (pending.size() < MAX_LANES) pending.add((String) id);
        }
        redraw();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Leaves the empty state of a screen opened with no lanes: opens the Channels picker (posted by
     * PageAction2 through ActionRunnable kind 1).
     */
    public void dismiss() {
        showChoice("Channels", false, pending, this::setLanes);
    }

    /** Shows or hides the overlay chip row. */
    public void setVisible(boolean visible) {
        filterRow.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** Starts over: zoom and selection reset, every lane rebuilt from the log. */
    public void reload() {
        builtX = null;
        redraw();
    }

    /** Stores the choices, rebuilds the overlay chips and the plot. The zoom resets when X changed. */
    public void redraw() {
        prefs.edit().putString("xyX", plotValue).putString("xyLanes", String.join(",", pending)).apply();
        xButton.setText("X: " + idLabel.b(plotValue));
        filterRow.removeAllViews();
        filterRow.addView(factory.chip("WOT only", plotWot, ThemeColors.secondaryOrange, 1f, new MenuAction(this, 2)));
        filterRow.addView(factory.chip("Shifts", plotShifts, ThemeColors.secondaryOrange, 1f, new MenuAction(this, 3)));
        filterRow.addView(factory.chip("By gear", plotGear, ThemeColors.secondaryOrange, 1f, new MenuAction(this, 4)));
        build();
        if (!plotValue.equals(builtX)) {
            builtX = plotValue;
            plot.resetZoom();
        }
        plot.invalidate();
    }

    /** Values of a channel per sample, converted to the unit the graph shows; NaN where missing. */
    private double[] series(String id) {
        List frames = log.frames;
        int n = frames.size();
        double[] out = new double[n];
        Object computed = valuesOf.invoke(id);
        Channel ch = findChannel(id);
        p.l_2 convert = ch != null ? (p.l_2) ((d.e_2) channelDetails.b(ch)).c : null;
        for (int i = 0; i < n; i++) {
            double v = Double.NaN;
            if (computed instanceof double[]) {
                double[] arr = (double[]) computed;
                if (i < arr.length) v = arr[i];
            } else {
                Object raw = ((Map) frames.get(i)).get(id);
                if (raw instanceof Number) v = ((Number) raw).doubleValue();
            }
            if (convert != null && !Double.isNaN(v)) {
                Object c = convert.b(v);
                if (c instanceof Number) v = ((Number) c).doubleValue();
            }
            out[i] = v;
        }
        return out;
    }

    /** Filters the samples, bins them along X and hands the lanes to the plot. */
    private void build() {
        int n = log.frames.size();
        double[] xs = series(plotValue);
        String gearKey = AxisMath.findGearKey(log);
        double[] gears = gearKey != null ? series(gearKey) : null;
        String pvsKey = AxisMath.findPvsKey(log);
        if (pvsKey == null && log.getKeys().contains("TPS")) pvsKey = "TPS";
        double[] pedal = pvsKey != null ? series(pvsKey) : null;

        // Times of gear changes, for dropping shifts.
        ArrayList<Long> changes = new ArrayList<>();
        if (gears != null && !plotShifts) {
            double last = Double.NaN;
            for (int i = 0; i < n; i++) {
                if (Double.isNaN(gears[i])) continue;
                if (!Double.isNaN(last) && gears[i] != last && i < log.times.length) changes.add(log.times[i]);
                last = gears[i];
            }
        }
        ArrayList<Integer> kept = new ArrayList<>();
        int c = 0;
        for (int i = 0; i < n; i++) {
            if (Double.isNaN(xs[i]) || Double.isInfinite(xs[i])) continue;
            if (plotWot && (pedal == null || Double.isNaN(pedal[i]) || pedal[i] < WOT_PERCENT)) continue;
            if (!changes.isEmpty() && i < log.times.length) {
                long t = log.times[i];
                while (c < changes.size() && changes.get(c) < t - SHIFT_WINDOW_MS) c++;
                if (c < changes.size() && Math.abs(changes.get(c) - t) <= SHIFT_WINDOW_MS) continue;
            }
            kept.add(i);
        }
        int m = kept.size();
        double[] centers = new double[m];
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        for (int j = 0; j < m; j++) {
            centers[j] = xs[kept.get(j)];
            lo = Math.min(lo, centers[j]);
            hi = Math.max(hi, centers[j]);
        }
        // About 40 bins of a round width across the X range.
        double width = m == 0 ? 1.0 : AxisMath.niceCeiling(Math.max(hi - lo, 1e-6) / 40.0);
        double start = m == 0 ? 0.0 : Math.floor(lo / width) * width;
        int count = m == 0 ? 0 : Math.max(1, (int) Math.floor((hi - start) / width) + 1);
        int[] binOf = new int[m];
        for (int j = 0; j < m; j++) {
            binOf[j] = Math.min(count - 1, Math.max(0, (int) Math.floor((centers[j] - start) / width)));
        }

        // Gear labels: each kept sample gets its gear (1..), 0 when none.
        int[] labelOf = new int[m];
        ArrayList<Integer> labels = new ArrayList<>();
        if (plotGear && gears != null) {
            TreeSet<Integer> seen = new TreeSet<>();
            for (int j = 0; j < m; j++) {
                double g = gears[kept.get(j)];
                int gear = Double.isNaN(g) ? 0 : (int) Math.round(g);
                labelOf[j] = Math.max(0, gear);
                if (gear > 0) seen.add(gear);
            }
            labels.addAll(seen);
        }

        ArrayList layers = new ArrayList();
        ArrayList<MetricInfo> laneInfo = new ArrayList<>();
        for (String id : pending) {
            Channel ch = findChannel(id);
            if (ch == null) continue;
            d.e_2 unit = (d.e_2) channelDetails.b(ch);
            laneInfo.add(new MetricInfo(((Number) unit.b).intValue(), ((Number) colorOf.invoke(id)).intValue(), id, (String) idLabel.b(id), (String) unit.a));
            boolean categorical = ch.isFlag || (gearKey != null && gearKey.equals(id));
            layers.add(lane(series(id), kept, binOf, count, labelOf, labels, categorical));
        }
        Channel xCh = findChannel(plotValue);
        String xUnit = xCh != null ? (String) ((d.e_2) channelDetails.b(xCh)).a : "";
        plot.xAxis = new MetricInfo(xCh != null ? xCh.decimals : 0, 0, plotValue, (String) idLabel.b(plotValue), xUnit);
        plot.lanes = laneInfo;
        plot.result = new TableAxis(plotValue, centers, layers, new BinAxis(start, width, count), layers.size(), m, labels, labelOf);
    }

    /** One lane: kept values, per-bin counts, means and most common values, and per-gear means. */
    private static LaneSeries lane(double[] all, List<Integer> kept, int[] binOf, int count, int[] labelOf,
                                   List<Integer> labels, boolean categorical) {
        int m = kept.size();
        double[] values = new double[m];
        int[] counts = new int[count];
        double[] sums = new double[count];
        ArrayList<HashMap<Double, Integer>> tallies = new ArrayList<>();
        for (int b = 0; b < count; b++) tallies.add(new HashMap<>());
        HashMap<Integer, double[]> labelSums = new HashMap<>();
        HashMap<Integer, int[]> labelCounts = new HashMap<>();
        for (Integer label : labels) {
            labelSums.put(label, new double[count]);
            labelCounts.put(label, new int[count]);
        }
        double min = Double.NaN;
        double max = Double.NaN;
        for (int j = 0; j < m; j++) {
            double v = all[kept.get(j)];
            values[j] = v;
            if (Double.isNaN(v) || Double.isInfinite(v)) continue;
            min = Double.isNaN(min) ? v : Math.min(min, v);
            max = Double.isNaN(max) ? v : Math.max(max, v);
            int b = binOf[j];
            counts[b]++;
            sums[b] += v;
            tallies.get(b).merge(v, 1, Integer::sum);
            double[] ls = labelSums.get(labelOf[j]);
            if (ls != null) {
                ls[b] += v;
                labelCounts.get(labelOf[j])[b]++;
            }
        }
        double[] means = new double[count];
        double[] modes = new double[count];
        for (int b = 0; b < count; b++) {
            means[b] = counts[b] == 0 ? Double.NaN : sums[b] / counts[b];
            double best = Double.NaN;
            int bestCount = 0;
            for (Map.Entry<Double, Integer> e : tallies.get(b).entrySet()) {
                if (e.getValue() > bestCount) {
                    best = e.getKey();
                    bestCount = e.getValue();
                }
            }
            modes[b] = best;
        }
        HashMap<Integer, Pair> byLabel = new HashMap<>();
        for (Integer label : labels) {
            double[] ls = labelSums.get(label);
            int[] lc = labelCounts.get(label);
            double[] lm = new double[count];
            for (int b = 0; b < count; b++) lm[b] = lc[b] == 0 ? Double.NaN : ls[b] / lc[b];
            byLabel.put(label, new Pair(lm, lc));
        }
        return new LaneSeries(values, counts, means, modes, min, max, categorical, byLabel);
    }

    /**
     * Channel picker with a search box. single: one tap picks and closes (used for the X channel);
     * otherwise up to six are ticked and "Done" hands them over. onDone gets the list of ids.
     */
    public void showChoice(String title, boolean single, List selected, p.l_2 onDone) {
        ArrayList<String> picked = new ArrayList<>(selected);
        LinearLayout column = factory.column(16, 8);
        EditText search = factory.createEditText("Search channels", "", false);
        column.addView(search);
        TextView countLabel = factory.label("", 12f, ThemeColors.textSecondary);
        if (!single) column.addView(countLabel);
        LinearLayout list = factory.column(0, 0);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        column.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        q.n_2 dialogRef = new q.n_2();
        q.n_2 filterRef = new q.n_2();
        SearchFilter filter = new SearchFilter(list, countLabel, picked, channels, this, single, dialogRef, onDone, filterRef, search);
        filterRef.b = filter;
        search.addTextChangedListener(new RenderTextWatcher(filterRef, 0));
        filter.b("");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(column)
                .setNegativeButton("Cancel", null);
        if (!single) {
            builder.setPositiveButton("Done", (d, w) -> onDone.b(picked));
        }
        dialogRef.b = builder.show();
    }

    /**
     * A tap on a channel row of showChoice. single: picks it, closes the picker and hands it over.
     * Otherwise ticks or unticks it (at most six) and refreshes the list for the current search.
     */
    public static void applyEdit(boolean single, q.n_2 dialogRef, p.l_2 onDone, Channel channel, ArrayList picked,
                                 ClusterScreen screen, q.n_2 filterRef, EditText search) {
        String id = channel.channelId;
        if (single) {
            picked.clear();
            picked.add(id);
            ((Dialog) dialogRef.b).dismiss();
            onDone.b(picked);
            return;
        }
        if (picked.contains(id)) {
            picked.remove(id);
        } else if (picked.size() < MAX_LANES) {
            picked.add(id);
        } else {
            Toast.makeText(screen.activity, "Up to " + MAX_LANES + " channels", Toast.LENGTH_SHORT).show();
        }
        ((p.l_2) filterRef.b).b(search.getText().toString());
    }
}
