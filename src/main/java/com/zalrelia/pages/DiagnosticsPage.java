/*
 * Runs the diagnostics dialogs: reading and clearing fault codes, jumping from a code to related
 * live gauges, resetting adaptations and showing EWS status. The entry points first check
 * MainActivity.busy or the connected DME's variant name and may refuse with a message before
 * anything is sent. Otherwise they open a dialog and pass a start callback, DialogOptions and a
 * finish callback to runJob, which wraps them in a DialogActionTask for activity.launchJob. On the
 * job side, readFaultMemory picks a fault source from the DME kind and IDENT reply, loads
 * definitions once per name into sessionCache, reads records through FaultReader, and returns them
 * with a flag that is true when no definitions were loaded; showCodeList renders such a list into
 * the dialog.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.EngineDataSet;
import com.zalrelia.core.Fault;
import com.zalrelia.core.FaultReader;
import com.zalrelia.core.FaultSource;
import com.zalrelia.core.KwpReply;
import com.zalrelia.core.Link;
import com.zalrelia.core.LogColumnSets;
import com.zalrelia.core.ParameterGroup;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.ResultMapper;
import com.zalrelia.core.RoFaults;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.StatusLive$Kind;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.GaugeStyle;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.Tone;

import app.tasks.ActionRunnable3;
import app.tasks.FlashHelpers;
import app.tasks.MultiLambda;
import app.tasks.DmeInfo;
import app.tasks.Payload;
import app.tasks.TextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Diagnostics tools: fault-code read and clear, live data for a code,
 * adaptation reset and EWS status.
 */
public final class DiagnosticsPage {

    /**
     * Host activity: supplies currentLink, connection, messages, page switching and launchJob for
     * every action here.
     */
    public final MainActivity activity;
    public final ViewFactory ui;
    /**
     * Holds the same object as ui; the constructor assigns both from activity.getUi().
     */
    public final ViewFactory viewFactory;
    /**
     * The map is only read and written inside a block synchronized on the map itself
     * (readFaultMemory), so two jobs cannot both load the same definitions name.
     */
    public final HashMap sessionCache; // fault definitions by list name, loaded once and then reused
    /** Lazily created job queue. */
    public final d.d_2 jobQueue;

    /**
     * Captures the activity's view factory, starts with an empty definitions cache, and builds the
     * queue around an Ms45DtcTask bound to this page in mode 0.
     */
    public DiagnosticsPage(MainActivity activity) {
        this.activity = activity;
        ui = activity.getUi();
        viewFactory = ui;
        sessionCache = new HashMap<>();
        Ms45DtcTask init = new Ms45DtcTask(this, 0);
        jobQueue = new d.d_2(init);
    }

    /**
     * Builds refusal options: the title is what plus " not available" (for example "Reset
     * adaptations not available") and the message comes from ReadReports.unknownDmeMessage;
     * showResetAdaptations applies onSelected to the active key's model to get its text.
     */
    public static DialogOptions notAvailable(String what) {
        return new DialogOptions(what.concat(" not available"), new UnavailableText(what, 0),
                ReadReports.unknownDmeMessage(what), null, 24);
    }

    // Starts the read-codes job with its progress and result callbacks.
    public static final void runReadCodes(DiagnosticsPage page, String what, AlertDialog dlg, TextView status,
                                          LinearLayout listHost, boolean action) {
        // The same dialog, status view, list host and compact flag go to the start, link and
        // finish callbacks, so whichever one runs writes into the dialog that showFaultCodes
        // opened.
        page.runJob(new MultiLambda(page, dlg, status, 5),
                new DialogOptions(what, new ResultMapper(16), ReadReports.unknownDmeMessage("Read codes"),
                        new LinkJobCallback(page, dlg, status, listHost, action), 8),
                new FaultReadTask(page, dlg, status, listHost, action, 0));
    }

    /**
     * The caller's dialog is dismissed first, then a non-cancelable progress dialog is shown; only
     * code holding that progress reference (the start and result callbacks) can close it. If the
     * DME can't be identified, the options' message says nothing was sent.
     */
    public static final void runDmeAndEwsJob(AlertDialog dialog, DiagnosticsPage page, String what, p.l_2 onDone) {
        dialog.dismiss();
        AlertDialog progress = new AlertDialog.Builder(page.activity).setTitle(what)
                .setMessage("Talking to the DME and the EWS box\u2026").setCancelable(false).show();
        page.runJob(new MultiLambda(page, progress, what, 6),
                new DialogOptions(what.concat(" not available"), new UnavailableText(what, 1),
                        "TuneDesk couldn't confirm what DME this is (it didn't hand over its software ID or boot tag), so nothing was sent to the DME or the EWS box.\n\nKey ON, engine OFF, check the cable, then try again.",
                        null, 16),
                new DmeEwsResult(progress, page, what, onDone));
    }

    /**
     * Plain alias: identification and the job both happen inside runDmeAndEwsJob.
     */
    public static final void identifyThenRun(AlertDialog dialog, DiagnosticsPage page, String what, p.l_2 onDone) {
        runDmeAndEwsJob(dialog, page, what, onDone);
    }

    /**
     * With no connected link (currentLink null) no refusal check applies and the read-only job
     * runs directly.
     */
    public final void showEwsStatus() {
        if (MainActivity.busy) {
            this.activity.showBusyToast();
            return;
        }
        MainActivity activity = this.activity;
        DmeInfo info = activity.currentLink;
        boolean refused = false;
        if (info != null) {
            // The variant name is preferred; msNumber is only the fallback when it is null.
            String name = info.dmeVariant();
            if (name == null) {
                name = info.msNumber();
            }
            if (name != null) {
                String reason = ReadReports.ewsUnavailableMessage(name);
                // A non-null reason from ewsUnavailableMessage means EWS status is not offered for
                // this DME, so the method returns before any dialog or job is created.
                if (reason != null) {
                    activity.showMessage("EWS status",
                            reason.concat(" Nothing was sent.\n\nAnother car now? Tap Connect first."));
                    refused = true;
                }
            }
        }
        if (refused) {
            return;
        }
        // setCancelable(false) keeps back and outside taps from closing the dialog while the job
        // runs.
        AlertDialog dlg = new AlertDialog.Builder(this.activity).setTitle("EWS status")
                .setMessage("Reading the DME\u2026 (read-only)").setCancelable(false).show();
        // The same callback class serves both ends of the job, mode 0 as start and mode 1 as
        // finish, each holding the dialog.
        runJob(new EwsStatusCallback(0, dlg, this),
                new DialogOptions("EWS status", new ResultMapper(14), ReadReports.unknownDmeMessage("EWS status"), null, 24),
                new EwsStatusCallback(1, dlg, this));
    }

    // Sends a DS2 IDENT; any answer means a DS2 DME is on the cable instead of the connected MS45.
    public final boolean probeForDs2Dme(Link link) {
        byte[] rsp;
        try {
            // Waits up to 1500 ms for a reply to the IDENT frame; an IOException is treated as no
            // DS2 answer and returns false.
            rsp = link.writeBlock(1500L, FlashHelpers.buildIdentFrame());
        } catch (IOException ex) {
            return false;
        }
        // An empty reply also counts as no DS2 DME. A non-empty one logs its hex, clears
        // ReadReports.activeKey and currentLink so later actions see no connected DME, and posts
        // PageAction mode 1 through runOnUiThread so the view work runs on the main thread.
        if (rsp.length != 0) {
            TextHelper.logJoined(this.activity, "IDENT \u2190 ", FlashHelpers.toHexString(rsp),
                    ": a DS2 DME answered, not the MS45 from Connect");
            ReadReports.activeKey = null;
            MainActivity activity = this.activity;
            activity.currentLink = null;
            activity.runOnUiThread(new PageAction(this, 1));
            return true;
        }
        return false;
    }

    public final boolean readIdent(Link link) {
        // Despite the name this is the DS2 probe: true means a DS2 DME answered and the connection
        // state was cleared.
        return probeForDs2Dme(link);
    }

    public final d.b_2 readFaults(Link link, Payload job) {
        // Alias that forwards to readFaultMemory.
        return readFaultMemory(link, job);
    }

    // Renders the read codes into listHost. In compact mode (action) the per-code
    // details and buttons are left out and a "Full details" button is offered.
    public final void showCodeList(AlertDialog host, TextView status, LinearLayout listHost, List faults,
                                   boolean action, String sourceCategory, boolean byNumber) {
        // Clearing first means an empty result leaves only the green status, with no stale rows
        // from a previous read.
        listHost.removeAllViews();
        if (faults.isEmpty()) {
            ViewFactory.setStatus(status, "\u2714 No codes. All clear!", Tone.OK);
            return;
        }
        int active = 0;
        for (Fault f : (List<Fault>) faults) {
            if (f.present) active++;
        }
        // Example: three codes with one present gives "3 codes stored · 1 active right now" in
        // Tone.BAD; a single stored, inactive code gives "1 code stored" in Tone.WARN.
        String summary = faults.size() + " code" + (faults.size() == 1 ? "" : "s") + " stored"
                + (active > 0 ? " \u00b7 " + active + " active right now" : "");
        ViewFactory.setStatus(status, summary, active > 0 ? Tone.BAD : Tone.WARN);
        // The hint appears only when a source category is given and the codes come by number, that
        // is, when no definitions matched this DME.
        if (sourceCategory != null && byNumber) {
            TextView hint = ViewFactory.text(this.ui,
                    "TuneDesk has no code list for this DME version yet, so only the code numbers are shown.",
                    12.5F, ThemeColors.cautionAmber, 8);
            hint.setPadding(0, 0, 0, this.ui.dp(6));
            listHost.addView(hint);
        }

        for (Fault f : (List<Fault>) e.q_2.X0(faults, new SortComparator(0))) {
            ViewGroup row = this.ui.card();
            TextView head = new TextView(activity);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (f.pcode != null) {
                // The code number is red when the fault is present now and amber when it is only
                // stored.
                sb.append(f.pcode, new ForegroundColorSpan(f.present ? ThemeColors.alertRed : ThemeColors.cautionAmber), 0);
                sb.append(" \u00b7 ");
            }
            sb.append("BMW " + f.bmw, new ForegroundColorSpan(ThemeColors.textSecondary), 0);
            sb.append(" \u00b7 ");
            sb.append(f.text);
            head.setText(sb);
            head.setTextSize(15.5F);
            head.setTypeface(GaugeFonts.unitFont);
            head.setTextColor(ThemeColors.textPrimary);
            row.addView(head);

            Number hoursAgo = f.hoursAgo;
            // Example: present, count 2, hoursAgo 12.34 gives "Active now · seen 2× · 12.3 engine
            // hours ago"; with hoursAgo null the hours part is left out.
            String meta = (f.present ? "Active now" : "Stored")
                    + " \u00b7 seen " + f.count + "\u00d7"
                    + (hoursAgo != null
                    ? String.format(" \u00b7 %.1f engine hours ago", hoursAgo.doubleValue()) : "");
            row.addView(this.ui.label(meta, 12.5F,
                    f.present ? ThemeColors.alertRed : ThemeColors.textSecondary, f.present));

            // Detail values are shown only in full mode and only when the fault has at least one.
            if (!((Collection) f.details).isEmpty() && !action) {
                row.addView(ViewFactory.text(this.ui,
                        e.q_2.K0((Iterable) f.details, " \u00b7 ", null, null, null, 62),
                        13.0F, ThemeColors.textPrimary, 8));
            }

            if (!action) {
                ViewGroup r = this.ui.row();
                View ff = this.ui.button("Freeze frame", ThemeColors.accentBlue,
                        new DialogActionTask(this, f, host, sourceCategory, 3));
                // The second weightParams argument is 6 only when a Live data button will sit next
                // to Freeze frame; that button is added only when sourceCategory is null.
                ff.setLayoutParams(this.ui.weightParams(1.0F, sourceCategory == null ? 6 : 0));
                r.addView(ff);
                if (sourceCategory == null) {
                    View live = this.ui.button("Live data", ThemeColors.secondaryOrange,
                            new ActionRunnable3(host, this, f, 4));
                    live.setLayoutParams(this.ui.weightParams(1.0F, 0));
                    r.addView(live);
                }
                row.addView(r);
            }
            listHost.addView(row, this.ui.marginParams(8));
        }

        ViewGroup bottom = this.ui.row();
        if (action) {
            View details = this.ui.button("Full details", ThemeColors.accentBlue,
                    new AdaptationFlags(host, this, 0));
            details.setLayoutParams(this.ui.weightParams(1.0F, 6));
            bottom.addView(details);
        }
        // Clear codes is always offered and gets the same status and list host, so the clear
        // action can update this dialog in place.
        View clear = this.ui.button("Clear codes", ThemeColors.alertRed,
                new ClearCodesAction(sourceCategory, this, host, status, listHost, action));
        clear.setLayoutParams(this.ui.weightParams(1.0F, 0));
        bottom.addView(clear);
        listHost.addView(bottom, this.ui.marginParams(6));
    }

    /**
     * Switches to page 3, turns the fault into a set of channel names, keeps those the live screen
     * can build a graph panel for, and replaces the live dash with them behind a banner naming the
     * fault.
     */
    public final void showLiveData(Fault f) {
        MainActivity activity = this.activity;
        activity.showPage(3);
        MainScreen screen = activity.getLivePage();
        String src = f.displayText();
        Iterable relatedItems = pickLiveCategoriesForFault(f.pcode, f.text);
        ViewFactory ui = screen.viewFactory; // UI factory lives on the screen
        ArrayList<String> resolved = new ArrayList<String>();
        for (String item : (Iterable<String>) relatedItems) {
            // Each name is passed through SkinLayoutKt.resolveChannel before the panel check, so
            // the later lookups use resolved names.
            resolved.add(SkinLayoutKt.resolveChannel(item, new SliderSpec(screen, 5)));
        }
        List<String> visible = new ArrayList<String>();
        for (String item : (Iterable<String>) e.q_2.D0(resolved)) {
            if (screen.createGraphPanel(item) != null) visible.add(item);
        }
        // If none of the related channels can be shown, N and TCO are tried instead; visible can
        // still end up empty if neither resolves.
        if (visible.isEmpty()) {
            List<String> preferred = new ArrayList<String>();
            for (String item : (Iterable<String>) e.o.n0(new String[]{"N", "TCO"})) {
                preferred.add(SkinLayoutKt.resolveChannel(item, new SliderSpec(screen, 6)));
            }
            for (String item : preferred) {
                if (screen.createGraphPanel(item) != null) visible.add(item);
            }
        }
        // Only the first jump saves the dash: once lastSourceKey is set, moving from one code to
        // another keeps the originally saved channels instead of saving a fault view.
        if (screen.lastSourceKey == null) screen.pendingItems = screen.channels; // remember what the user had chosen
        screen.lastSourceKey = src;
        // When busy2 is set, graph mode is switched off before the channel list is replaced.
        if (screen.busy2) screen.setGraphMode(false);
        ArrayList<GaugeSlot> slots = new ArrayList<GaugeSlot>();
        for (String item : visible) {
            Channel channel = screen.createGraphPanel(item);
            GaugeStyle style = channel != null ? MainScreen.styleFor(channel) : null;
            // Each slot uses the channel's own style when styleFor returns one, otherwise
            // GaugeStyle.DIGITAL.
            slots.add(new GaugeSlot(item, style != null ? style : GaugeStyle.DIGITAL, null));
        }
        screen.channels = e.q_2.e1(slots);
        ViewGroup faultBanner = screen.faultBanner;
        faultBanner.removeAllViews();
        ViewGroup faultBanner2 = screen.faultBanner;
        // Width 0 with weight 1.0 lets the title take the remaining width and leaves the "My dash"
        // label at its natural size on the right.
        faultBanner2.addView(ui.label("Live data for\n".concat(src), 14.0F, ThemeColors.textPrimary, true),
                new LinearLayout.LayoutParams(0, -2, 1.0F));
        View clear = ui.label("\u2715 My dash", 14.5F, ThemeColors.alertRed, true);
        // LogNameClickListener mode 1 holds the screen, so tapping "My dash" acts on the same live
        // screen whose channels were just replaced.
        clear.setOnClickListener(new LogNameClickListener(screen, 1));
        ViewGroup faultBanner3 = screen.faultBanner;
        faultBanner3.addView(clear);
        View faultBanner4 = screen.faultBanner;
        faultBanner4.setVisibility(View.VISIBLE);
        screen.rebuildGrid();
        // The toast appears only when the live page isn't already running, prompting the user to
        // start it.
        if (!activity.getLivePage().isBusy()) {
            Toast.makeText(activity, "Tap \u25b6 Start to see these live", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The code rules are checked in order and the first match returns; only if the code is null or
     * matches none is the description searched, and if that fails too a generic set is returned.
     */
    private Iterable pickLiveCategoriesForFault(String code, String description) {
        // P-code rules first
        if (code != null) {
            // Upper-casing with Locale.ROOT lets lowercase codes match while avoiding
            // locale-specific case rules.
            String c = code.toUpperCase(Locale.ROOT);
            if (w.o.A(c, "P030", false) || w.o.A(c, "P031", false))
                return LogColumnSets.igAverageColumns;                         // misfire
            // matches() needs the whole string to fit the pattern, so it covers exactly P0130 to
            // P0169, for example P0135 but not P01350.
            if (Pattern.compile("P01[3-6]\\d").matcher(c).matches() || w.o.A(c, "P017", false) || w.o.A(c, "P1188", false))
                return LogColumnSets.lambdaColumns;                            // lambda/O2
            if (w.o.A(c, "P010", false) || c.equals("P0068"))
                return LogColumnSets.mafColumns;                               // air mass
            // The lexical comparison with "P0114" sends codes up to P0114 to the intake-air set;
            // later codes in that group fall through to the coolant rule below.
            if (w.o.A(c, "P011", false) && c.compareTo("P0114") <= 0)
                return e.o.n0(new String[]{"TIA", "N"});                      // intake air temperature
            // && binds tighter than ||, so the comparison with "P0125" applies only to the P012
            // test; P0128 is matched on its own by equals.
            if (w.o.A(c, "P011", false) || w.o.A(c, "P012", false) && c.compareTo("P0125") >= 0 || c.equals("P0128"))
                return LogColumnSets.tcoColumns;                               // coolant
            if (w.o.A(c, "P012", false) || w.o.A(c, "P022", false) || w.o.A(c, "P064", false) || w.o.A(c, "P210", false))
                return LogColumnSets.tpsColumns;                               // throttle/TPS
            if (w.o.A(c, "P001", false) || w.o.A(c, "P134", false) || w.o.A(c, "P152", false))
                return LogColumnSets.camColumns;                               // VANOS/camshaft
            if (w.o.A(c, "P032", false) || w.o.A(c, "P033", false))
                return LogColumnSets.knockColumns;                             // knock
            if (w.o.A(c, "P050", false) || w.o.A(c, "P051", false))
                return LogColumnSets.afrColumns;                               // idle / AFR
            if (w.o.A(c, "P056", false))
                return LogColumnSets.vbColumns;                                // battery voltage
            if (w.o.A(c, "P023", false) || w.o.A(c, "P024", false))
                return LogColumnSets.boostColumns;                             // boost
        }
        // Text fallback
        String t = description.toLowerCase(Locale.ROOT);
        if (w.g_2.B(t, "misfire", false) || w.g_2.B(t, "combustion", false)) return LogColumnSets.igAverageColumns;
        if (w.g_2.B(t, "lambda", false) || w.g_2.B(t, "oxygen", false) || w.g_2.B(t, "o2", false)
                || w.g_2.B(t, "mixture", false) || w.g_2.B(t, "lean", false) || w.g_2.B(t, "rich", false)) return LogColumnSets.lambdaColumns;
        if (w.g_2.B(t, "vanos", false) || w.g_2.B(t, "camshaft", false)) return LogColumnSets.camColumns;
        if (w.g_2.B(t, "knock", false)) return LogColumnSets.knockColumns;
        if (w.g_2.B(t, "throttle", false) || w.g_2.B(t, "pedal", false)) return LogColumnSets.tpsColumns;
        if (w.g_2.B(t, "idle", false)) return LogColumnSets.afrColumns;
        if (w.g_2.B(t, "coolant", false) || w.g_2.B(t, "thermostat", false) || w.g_2.B(t, "radiator", false)) return LogColumnSets.tcoColumns;
        if (w.g_2.B(t, "voltage", false) || w.g_2.B(t, "battery", false)) return LogColumnSets.vbColumns;
        if (w.g_2.B(t, "boost", false) || w.g_2.B(t, "manifold pressure", false)) return LogColumnSets.boostColumns;
        if (w.g_2.B(t, "air mass", false) || w.g_2.B(t, "maf", false) || w.g_2.B(t, "intake air", false)) return LogColumnSets.mafColumns;
        // Unknown: a small generic set
        return e.o.n0(new String[]{"N", "TCO", "AFR", "VB"});
    }

    /**
     * True for a connected DME whose model name is "MS42", or with no connected DME when the open
     * connection is an Ms42TuneFile; "MS42".equals keeps a null model name from throwing.
     */
    public final boolean isMs42() {
        MainActivity activity = this.activity;
        DmeInfo info = activity.currentLink;
        return "MS42".equals(info != null ? info.modelName() : null)
                || activity.currentLink == null && activity.connection instanceof Ms42TuneFile;
    }

    /**
     * Any connected DME that reports a variant or MS number is refused, with its name in the
     * message, for example "This is an X. … only reads the X for now"; with no connected DME
     * nothing is refused.
     */
    public final boolean refuseIfOtherDme(String what) {
        MainActivity activity = this.activity;
        DmeInfo info = activity.currentLink;
        if (info != null) {
            String name = info.dmeVariant();
            if (name == null) {
                name = info.msNumber();
            }
            if (name != null) {
                activity.showMessage(what.concat(" not available"),
                        "This is an " + name + ". TuneDesk only reads the " + name + " for now, so " + what
                                + " isn't available for it." + " Nothing was sent.\n\nAnother car now? Tap Connect first.");
                return true;
            }
        }
        return false;
    }

    public final d.b_2 readFaultMemory(Link link, Payload dme) {
        String dmeName = dme.store.readOnlyName;
        // Intrinsics.checkNotNull throws a NullPointerException, so a job without a read-only name
        // stops here before anything is sent.
        kotlin.jvm.internal.Intrinsics.checkNotNull(dmeName);
        StatusLive$Kind kind = DmeProtocol.kindFor(dmeName);
        // kindFor must map the name to a kind; a null kind stops the read the same way.
        kotlin.jvm.internal.Intrinsics.checkNotNull(kind);
        Integer hours = null;
        FaultSource source;
        // MSS54 units use one fixed fault model; every other kind is worked out from the IDENT
        // reply below.
        if (kind == StatusLive$Kind.MSS54) {
            source = FaultReader.mss54Model;
        } else {
            // Work out the MS41 variant from the IDENT reply: part number first,
            // then hardware plus software, then hardware alone.
            byte[] identReply = dme.data;
            String variant = null;
            if (identReply != null) {
                KwpReply reply = FlashHelpers.parseFrame(identReply);
                // Only a parsed, positive reply is used; a missing or negative one leaves variant
                // null and falls to the by-number MS41 layout.
                if (reply != null && reply.isPositive()) {
                    byte[] data = reply.data;
                    // Payload layout used here: bytes 0–6 part number, 7–8 hardware, 11–12
                    // software; a 13-byte payload supports all three lookups, while under 7 bytes
                    // none is made.
                    String partNumber = data.length < 7 ? null : new String(data, 0, 7, w.a_2.e);
                    // The assignment inside the condition means a part-number hit sets variant and
                    // skips the hardware lookups entirely.
                    if (partNumber == null || (variant = (String) FaultReader.partToSoftware.get(partNumber)) == null) {
                        String hardware = data.length < 9 ? null : new String(data, 7, 2, w.a_2.e);
                        if (hardware != null) {
                            String software = data.length < 13 ? null : new String(data, 11, 2, w.a_2.e);
                            // Hardware plus software (four characters) is tried first in
                            // codeVersions; if software is missing or the pair is unknown,
                            // hardware alone is looked up in altVersions.
                            if (software == null || (variant = (String) ((Map) FaultReader.codeVersions)
                                    .get(hardware.concat(software))) == null) {
                                variant = (String) ((Map) FaultReader.altVersions).get(hardware);
                            }
                        } else {
                            variant = null;
                        }
                    }
                }
            }
            if (variant == null) {
                source = new FaultSource(null, null, RoFaults.Layout.MS41_NO_HOURS, dmeName);
            } else {
                // Only the five listed variants get a definitions list; MS410DS0, MS411DS1 and
                // MS411DS2 use the layout with hours, MS410DS1 to DS3 the one without, and
                // anything else reads codes by number.
                switch (variant) {
                    case "MS410DS0":
                        source = new FaultSource(variant, "MS41_0A", RoFaults.Layout.MS41_WITH_HOURS, dmeName);
                        break;
                    case "MS410DS1":
                    case "MS410DS2":
                    case "MS410DS3":
                        source = new FaultSource(variant, "MS41_0", RoFaults.Layout.MS41_NO_HOURS, dmeName);
                        break;
                    case "MS411DS1":
                        source = new FaultSource(variant, "MS41_1A", RoFaults.Layout.MS41_WITH_HOURS, dmeName);
                        break;
                    case "MS411DS2":
                        source = new FaultSource(variant, "MS41_1", RoFaults.Layout.MS41_WITH_HOURS, dmeName);
                        break;
                    default:
                        source = new FaultSource(null, null, RoFaults.Layout.MS41_NO_HOURS, dmeName);
                        break;
                }
            }
        }
        MainActivity activity = this.activity;
        String label = source.label;
        String listName = source.listName;
        // A null list name is logged as "none fits this IDENT (codes by number)".
        activity.log("Read codes: " + label + ", BMW list "
                + (listName == null ? "none fits this IDENT (codes by number)" : listName));
        String definitionsName = source.definitionsName;
        EngineDataSet definitions;
        if (definitionsName != null) {
            synchronized (this.sessionCache) {
                HashMap cache = this.sessionCache;
                Object cached = cache.get(definitionsName);
                if (cached == null) {
                    // Loaded inside the lock, so a second job asking for the same name waits and
                    // then takes the cached set; a null result throws before anything is cached.
                    cached = FlashHelpers.loadFaultDefs(definitionsName, new DiagnosticsHandler(this, 4));
                    kotlin.jvm.internal.Intrinsics.checkNotNull(cached);
                    cache.put(definitionsName, cached);
                }
                definitions = (EngineDataSet) cached;
            }
        } else {
            definitions = null;
        }
        DiagnosticsHandler logger;
        // The logger is assigned inline so the MSS54 loop below can log progress through the same
        // handler the reader uses.
        FaultReader reader = new FaultReader(DmeProtocol.open(kind, link, false, new DiagnosticsHandler(this, 5)),
                source, definitions, logger = new DiagnosticsHandler(this, 6));
        RoFaults.Layout layout = source.layout;
        ArrayList faults;
        switch (layout) {
            case MSS54: {
                // Header layout: byte 3 is the stored count (read only if the header is longer
                // than 4 bytes, else 0) and the 16-bit value at offset 6 is the hours (read only
                // with at least 9 bytes); hours stays null otherwise.
                byte[] header = reader.sendRequest(4, 0);
                int stored = header.length > 4 ? header[3] & 0xff : 0;
                if (header.length >= 9) {
                    hours = FaultReader.readUInt16(header, 6);
                }
                logger.b("Fault memory: " + stored + " stored");
                faults = new ArrayList<>();
                int index;
                int read;
                // Record indices start at 1 and the loop stops below 33, so at most 32 records are
                // asked for even when the header reports more.
                for (index = 1; index <= stored && index < 33; index += read) {
                    byte[] block = reader.sendRequest(4, index);
                    // records of 22 bytes each, starting at offset 4
                    int count = ((block[1] & 0xff) - 5) / 22;
                    if (count < 0) {
                        count = 0;
                    }
                    // Caps the count at the records still outstanding; with 3 stored and index 3,
                    // only 1 more is taken.
                    int left = stored - index + 1;
                    if (count > left) {
                        count = left;
                    }
                    read = 0;
                    for (int k = 0; k < count; k++) {
                        int offset = k * 22;
                        int start = offset + 4;
                        int end = offset + 26;
                        // A record spans offset + 4 up to offset + 26 and must end before the
                        // block's last byte; a short block ends the inner loop early.
                        if (end > block.length - 1) {
                            break;
                        }
                        faults.add(reader.parseFault(e.o.r0(start, end, block), hours, 3));
                        read++;
                    }
                    // No progress from a block ends the read instead of asking for the same index
                    // again.
                    if (read == 0) {
                        break;
                    }
                }
                // Reached when the loop ended early; with 40 stored, the 32-record cap stops it
                // and "stopped after 32 of 40" is logged.
                if (index <= stored) {
                    logger.b("Fault memory: stopped after " + faults.size() + " of " + stored);
                }
                break;
            }
            case MS41_WITH_HOURS:
                faults = reader.readFaultMemory(true);
                break;
            case MS41_NO_HOURS:
                faults = reader.readFaultMemory(false);
                break;
            default:
                // Any other layout value throws.
                throw new d.a_2();
        }
        // True when no definitions were loaded, which is the case where codes are shown by number
        // only.
        Boolean byNumber = definitions == null;
        return new d.b_2(faults, byNumber);
    }

    public final void runJob(p.l_2 onStart, DialogOptions options, p.l_2 onDone) {
        // DialogActionTask mode 2 carries the start callback, options and finish callback; the
        // activity decides when the job actually runs.
        DialogActionTask job = new DialogActionTask(this, onStart, options, onDone, 2);
        activity.launchJob(job);
    }

    /**
     * The end of a job run through CableWaiter (PageTask3 mode 0): the shell is refreshed and,
     * when the dashboard was stopped for the job, its pending status is posted again, as
     * PullStopTask does for the other page jobs.
     */
    public final void showCloneFlash(boolean dashboardStopped) {
        // run() is called directly, so the PullStopTask work happens on the calling thread.
        new PullStopTask(this, dashboardStopped, new q.j_2(), null).run();
    }

    public final void showResetAdaptations() {
        if (refuseIfOtherDme("Reset adaptations")) {
            return;
        }
        // The reset is DS2 only (0x43): an MS45 found over KWP gets the job's own refusal, with nothing sent.
        if (ReadReports.activeKey != null) {
            DialogOptions refused = notAvailable("Reset adaptations");
            activity.showMessage(refused.title, (String) refused.onSelected.b(ReadReports.activeKey.getModel()));
            return;
        }
        // Every entry in DmeProtocol.ADAPTATIONS gets its own toggle card; nothing is sent until
        // the positive button is pressed.
        ViewGroup pad = ui.column(18, 6);
        pad.addView(ViewFactory.text(ui,
                "Pick what the DME should forget and learn again. Key ON, engine OFF.", 13.5F,
                ThemeColors.textSecondary, 8));
        // LinkedHashMap keeps the toggles in ADAPTATIONS order for the handler that reads the map.
        Map map = new LinkedHashMap<>();
        Switch selectAll = ui.toggle(ThemeColors.secondaryOrange, "Select all", false);
        selectAll.setTypeface(GaugeFonts.unitFont);
        selectAll.setTextSize(17.0F);
        pad.addView(selectAll);
        // One FlagHolder, the select-all switch and the map are shared by every per-item listener
        // and the select-all listener, so all of them work on the same state.
        runtime.FlagHolder syncing = new runtime.FlagHolder();
        for (ParameterGroup item : (List<ParameterGroup>) DmeProtocol.ADAPTATIONS) {
            ViewGroup row = ui.card();
            CompoundButton box = ui.toggle(ThemeColors.secondaryOrange, item.groupTitle, false);
            row.addView(box);
            row.addView(ViewFactory.text(ui, item.description, 12.5F, ThemeColors.textSecondary, 8));
            pad.addView(row);
            map.put(item, box);
            box.setOnCheckedChangeListener(new CheckedChangeHandler(syncing, selectAll, map, 0));
        }
        selectAll.setOnCheckedChangeListener(new SelectAllListener(syncing, map, 0));
        MainActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Reset adaptations");
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pad);
        // The positive button hands the group-to-toggle map to DialogActionListener2, which reads
        // the selection when the button is tapped; Cancel only closes the dialog.
        builder.setView(scroll).setPositiveButton("Reset selected", new DialogActionListener2(map, this, 0))
                .setNegativeButton("Cancel", null).show();
    }

    public final void showFaultCodes(boolean action) {
        if (MainActivity.busy) {
            activity.showBusyToast();
            return;
        }
        // Compact mode (action true) uses the title "Fault codes"; full mode uses "Fault codes
        // (DME)".
        final String what = action ? "Fault codes" : "Fault codes (DME)";
        // DiagnosticsHandler mode 7 turns a DME name into a refusal reason, or null when reading
        // is allowed.
        p.l_2 reasonFor = new DiagnosticsHandler(this, 7);
        MainActivity activity = this.activity;
        DmeInfo info = activity.currentLink;
        boolean refused = false;
        if (info != null) {
            String name = info.dmeVariant();
            if (name == null) {
                name = info.msNumber();
            }
            if (name != null) {
                String reason = (String) reasonFor.b(name);
                if (reason != null) {
                    activity.showMessage(what, reason.concat(" Nothing was sent.\n\nAnother car now? Tap Connect first."));
                    refused = true;
                }
            }
        }
        if (refused) {
            return;
        }
        ViewGroup pad = ui.column(18, 6);
        final TextView status = ViewFactory.text(ui, "", 15.0F, 0, 12);
        ViewFactory.setStatus(status, "Checking the DME for codes\u2026", Tone.BUSY);
        pad.addView(status);
        final LinearLayout listHost = ui.column(0, 0);
        pad.addView(listHost);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(what);
        ScrollView scroll = new ScrollView(this.activity);
        scroll.addView(pad);
        // The dialog is shown before any job starts, so the status and list views exist when the
        // callbacks write to them.
        AlertDialog dlg = builder.setView(scroll).setNegativeButton("Close", null).show();

        // With an active key the read runs as DialogActionTask mode 1 with its own start, read and
        // finish callbacks; otherwise runReadCodes starts the regular read job.
        if (ReadReports.activeKey != null) {
            ErrorHandler onStart = new ErrorHandler(this, status, 0);
            ClearCodesAction onRead = new ClearCodesAction(this, what, dlg, status, listHost, action);
            FaultReadTask onDone = new FaultReadTask(this, dlg, status, listHost, action, 1);
            this.activity.launchJob(new DialogActionTask(this, onStart, onRead, onDone, 1));
            return;
        }
        runReadCodes(this, what, dlg, status, listHost, action);
    }

    /**
     * Only DmeTools.JobRefused is handled here: its notice is posted to the UI thread and true is
     * returned; any other exception returns false and is left to the caller.
     */
    public final boolean handleJobRefused(Exception ex) {
        if (!(ex instanceof DmeTools.JobRefused)) {
            return false;
        }
        ErrorReporter notice = new ErrorReporter(this, ex, 2);
        activity.runOnUiThread(notice);
        return true;
    }
}
