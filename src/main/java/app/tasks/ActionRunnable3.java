/*
 * Runs one deferred UI or settings action, chosen by the kind field, as the a() method of p.a_2.
 * The actions include confirming or submitting an access key, building the "Add a preset" dialog
 * from a log's channels, assembling the JSON config for a gauge web view, cycling the gauge scale
 * and applying a swap choice. The constructors only fill three Object slots, and a() casts them
 * per kind when it is called later, so a slot of the wrong type fails with ClassCastException at
 * that point. Several branches read a q.n_2 whose b field is filled only after the callback was
 * built. Every kind but 12 returns kotlin.Unit.INSTANCE.
 */
package app.tasks;

import android.widget.Button;
import android.widget.ScrollView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ParamSpec;
import com.zalrelia.core.Formula;
import com.zalrelia.core.PullRecord;
import com.zalrelia.core.MapPoint;
import com.zalrelia.pages.DialogActionTask;
import com.zalrelia.pages.SwapsDialog;
import com.zalrelia.pages.GraphPage;
import com.zalrelia.pages.MainScreen;

import java.util.Iterator;

public final class ActionRunnable3 implements p.a_2 {

    /**
     * Picks the branch in a(). 0 to 16 have their own cases, and any other value falls through to
     * the default case (the cam swap).
     */
    public final int kind;

    /**
     * Meaning depends on kind: a page, activity, dialog, helper, function or axis name, cast
     * inside the matching case.
     */
    public final Object listener;
    /**
     * Second argument of the chosen action. For kinds 5 and 6 it is the channel list or the web
     * view given to the typed constructors.
     */
    public final Object first;
    /**
     * Third argument. For the q.n_2 constructor it is the ref, which kinds 0, 8, 9 and 13 read
     * from here.
     */
    public final Object second;

    /**
     * General form: the caller must pass objects whose types match what the case for this kind
     * casts them to.
     */
    public ActionRunnable3(Object listener, Object first, Object second, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.first = first;
        this.second = second;
    }

    /**
     * Always builds a kind 6 action, which renders the gauge config into skinWebView. The Skin
     * argument is not stored.
     */
    public ActionRunnable3(MainScreen page, com.zalrelia.ui.SkinWebView skinWebView, com.zalrelia.core.Skin skin, com.zalrelia.ui.ClusterView clusterView) {
        kind = 6;
        this.listener = page;
        this.first = skinWebView;
        this.second = clusterView;
    }

    /**
     * Always builds a kind 5 action, which opens the preset picker for the given channels. The
     * LogDefinition argument is not stored.
     */
    public ActionRunnable3(com.zalrelia.core.DynoHelper helper, com.zalrelia.core.LogDefinition log, java.util.ArrayList channels, com.zalrelia.pages.StageProgressListener progressListener) {
        kind = 5;
        this.listener = helper;
        this.first = channels;
        this.second = progressListener;
    }

    /**
     * Puts the ref in second and keeps the given kind. The branches that read a ref cast second to
     * q.n_2.
     */
    public ActionRunnable3(q.n_2 ref, Object listener, Object first, int kind) {
        this.kind = kind;
        this.second = ref;
        this.listener = listener;
        this.first = first;
    }

    /**
     * Dispatches on kind. Each case unpacks the slots, does its work and returns. Everything runs
     * inside one try, so a checked exception thrown by any branch reaches the caller unwrapped.
     */
    @Override
    public final Object a() {
        try {
            switch (kind) {
                case 0: {
                    MainActivity activity = (MainActivity) listener;
                    java.util.ArrayList list = (java.util.ArrayList) first;
                    // Passes a MultiLambda of kind 1 that carries the activity, list and ref, and
                    // request value 2, on to launchOpenDocument.
                    MainActivity.launchOpenDocument(activity, new MultiLambda(activity, list, (q.n_2) second, 1), 2);
                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    MainActivity activity = (MainActivity) listener;
                    com.zalrelia.core.AccessKey key = (com.zalrelia.core.AccessKey) first;
                    android.app.AlertDialog dialog = (android.app.AlertDialog) second;
                    java.util.Set set = MainActivity.previewKeys;
                    // Only shows a confirmation. The removal itself happens in the
                    // DialogClickHandler (kind 0) when "Remove" is tapped. "Cancel" has no
                    // listener, so it just closes the dialog.
                    new android.app.AlertDialog.Builder(activity).setTitle("Remove your key?").setMessage("The start-up wait comes back on this phone. Your key still works: paste it again anytime to bring registration back.").setPositiveButton("Remove", new DialogClickHandler(activity, key, dialog, 0)).setNegativeButton("Cancel", null).show();
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    MainActivity activity = (MainActivity) listener;
                    android.widget.EditText editText = (android.widget.EditText) first;
                    android.app.AlertDialog dialog2 = (android.app.AlertDialog) second;
                    java.util.Set set2 = MainActivity.previewKeys;
                    String input = editText.getText().toString();
                    d.d_2 lazy = com.zalrelia.core.LicenseClient.publicKeys;
                    // A null result means the pasted text did not parse as a key. The error is set
                    // on the field and the dialog stays open.
                    com.zalrelia.core.AccessKey key2 = com.zalrelia.core.LicenseClient.parseToken(input);
                    if (key2 == null) {
                        editText.setError("That key isn't valid. Copy the whole line Corvin sent you.");
                        return kotlin.Unit.INSTANCE;
                    }
                    // A key that parses is still refused while the no-key preview is on. The check
                    // comes after parsing, so an invalid key gets the parse error first.
                    if (activity.isNoKeyPreview()) {
                        editText.setError("Preview is on: turn it off first (≡, then Developer preview). Your key stays saved.");
                        return kotlin.Unit.INSTANCE;
                    }
                    // The field is disabled before the background thread starts, so the text can't
                    // change while MainTaskRunnable (kind 3) handles the key.
                    editText.setEnabled(false);
                    new Thread(new MainTaskRunnable(activity, key2, editText, dialog2, 3)).start();
                    return kotlin.Unit.INSTANCE;
                }
                case 3: {
                    com.zalrelia.pages.DiagnosticsPage diagnosticsPage = (com.zalrelia.pages.DiagnosticsPage) listener;
                    q.j_2 flag = (q.j_2) first;
                    android.app.AlertDialog alert = (android.app.AlertDialog) second;
                    // The flag and alert are handed on to a UiTask of kind 9 posted to the UI
                    // thread, so this callback may be invoked from a background thread.
                    diagnosticsPage.activity.runOnUiThread(new UiTask(diagnosticsPage, flag, alert, 9));
                    return kotlin.Unit.INSTANCE;
                }
                case 4: {
                    android.app.AlertDialog alert2 = (android.app.AlertDialog) listener;
                    com.zalrelia.pages.DiagnosticsPage diagnosticsPage2 = (com.zalrelia.pages.DiagnosticsPage) first;
                    com.zalrelia.core.Fault fault = (com.zalrelia.core.Fault) second;
                    // The alert is dismissed before the live data view opens, so the two don't
                    // overlap.
                    alert2.dismiss();
                    diagnosticsPage2.showLiveData(fault);
                    return kotlin.Unit.INSTANCE;
                }
                case 5: {
                    com.zalrelia.core.DynoHelper dynoHelper = (com.zalrelia.core.DynoHelper) listener;
                    java.util.ArrayList<com.zalrelia.core.Channel> channels = (java.util.ArrayList) first;
                    com.zalrelia.pages.StageProgressListener stageProgressListener = (com.zalrelia.pages.StageProgressListener) second;
                    MainActivity context = (MainActivity) dynoHelper.context;
                    // The graph math already defined for this log. Its formulas are used below
                    // only to hide presets that are already present.
                    Iterable graphMath = dynoHelper.loadGraphMath();
                    java.util.ArrayList normalizedFormulas = new java.util.ArrayList(e.s.v0(graphMath));
                    Iterator mathIterator = graphMath.iterator();
                    while (mathIterator.hasNext()) {
                        // Each existing formula text goes through w.o.z with " " and "". The same
                        // transform is applied to the candidate formulas at 175, so the two sides
                        // are compared in the same form.
                        normalizedFormulas.add(w.o.z(((com.zalrelia.core.MathDef) mathIterator.next()).formula, " ", ""));
                    }
                    java.util.Set<String> existingFormulas = e.q_2.g1(normalizedFormulas);
                    java.util.ArrayList channelIds = new java.util.ArrayList(e.s.v0(channels));
                    Iterator channelIterator = channels.iterator();
                    while (channelIterator.hasNext()) {
                        channelIds.add(((com.zalrelia.core.Channel) channelIterator.next()).channelId);
                    }
                    // Channel ids present in the log. Formula choice below tests membership
                    // against this set only.
                    java.util.Set<String> available = e.q_2.g1(channelIds);
                    // "clBoost" wins when set. Otherwise "imperial" (default true) picks PSI or
                    // BAR. Any other value, after upper-casing, falls to psi, so "kpa" maps to kPa
                    // but an unknown string gives psi.
                    String boostSetting = context.getPrefs().getString("clBoost", null);
                    if (boostSetting == null) {
                        boostSetting = context.getPrefs().getBoolean("imperial", true) ? "PSI" : "BAR";
                    }
                    String upperCase = boostSetting.toUpperCase(java.util.Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    // Example: with no "clBoost" and imperial true, the value is "PSI", which
                    // matches neither BAR nor KPA. That gives scale "0.145038" and unit "psi", and
                    // units at 135 is "". With "bar" the scale is "0.01", and boost_error gets " /
                    // 14.5038" appended to its formula.
                    d.b_2 pair = upperCase.equals("BAR") ? new d.b_2("0.01", "bar") : upperCase.equals("KPA") ? new d.b_2("1", "kPa") : new d.b_2("0.145038", "psi");
                    String scale = (String) pair.a;
                    String unit = (String) pair.b;
                    String units = kotlin.jvm.internal.Intrinsics.areEqual(unit, "bar") ? " / 14.5038" : kotlin.jvm.internal.Intrinsics.areEqual(unit, "kPa") ? " * 6.89476" : "";
                    // Fixed preset catalogue. Each ParamSpec lists candidate formulas in priority
                    // order, and the loop below keeps at most one per spec. The scale and unit
                    // strings from above are baked into the boost and boost_error text here.
                    Iterable parameters = e.o.n0(new ParamSpec[]{new ParamSpec("lambda", "Lambda", "λ", "AFR ÷ 14.7 (petrol). 1.00 = stoich, under 1 = rich.", com.zalrelia.core.TuneUtil.singleList(new Formula("[AFR] / 14.7", com.zalrelia.core.TuneUtil.singleList("AFR"), com.zalrelia.core.TuneUtil.singleList("LAMBDA")))), new ParamSpec("boost", "Boost (from MAP)", unit, "Manifold pressure minus the air pressure outside. Under 0 = vacuum.", e.o.n0(new Formula[]{new Formula(TextHelper.appendTwo("([MAP] - [AMP]) * ", scale), e.o.n0(new String[]{"MAP", "AMP"}), com.zalrelia.core.TuneUtil.singleList("BOOST")), new Formula(TextHelper.appendTwo("([MAP] - 101.325) * ", scale), com.zalrelia.core.TuneUtil.singleList("MAP"), e.o.n0(new String[]{"BOOST", "AMP"})), new Formula(TextHelper.appendTwo("([S_E234] / 10 - 101.325) * ", scale), com.zalrelia.core.TuneUtil.singleList("S_E234"))})), new ParamSpec("timing_knock", "Timing before knock", "°", "The timing the map asked for: actual timing plus what knock control pulled.", com.zalrelia.core.TuneUtil.singleList(new Formula("[IGAAVG] - [IGAKNKAVG]", e.o.n0(new String[]{"IGAAVG", "IGAKNKAVG"}), e.z.a))), new ParamSpec("timing_spread", "Timing spread", "°", "Most minus least timing across the six cylinders. Jumps when one cylinder gets pulled.", com.zalrelia.core.TuneUtil.singleList(new Formula("max([IGA1], [IGA2], [IGA3], [IGA4], [IGA5], [IGA6]) - min([IGA1], [IGA2], [IGA3], [IGA4], [IGA5], [IGA6])", e.o.n0(new String[]{"IGA1", "IGA2", "IGA3", "IGA4", "IGA5", "IGA6"}), e.z.a))), new ParamSpec("rpm_rate", "RPM rate", "rpm/s", "How fast the revs climb each second (smoothed over 5 samples).", e.o.n0(new Formula[]{new Formula("smooth(([N] - prev([N])) / dt, 5)", com.zalrelia.core.TuneUtil.singleList("N"), e.z.a), new Formula("smooth(([S_P8] - prev([S_P8])) / dt, 5)", com.zalrelia.core.TuneUtil.singleList("S_P8"), e.z.a)})), new ParamSpec("inj_duty", "Injector duty", "%", "Injection time × rpm ÷ 1200. Over 85 % the injectors are nearly maxed.", e.o.n0(new Formula[]{new Formula("[TIBANK1] * [N] / 1200", e.o.n0(new String[]{"TIBANK1", "N"}), com.zalrelia.core.TuneUtil.singleList("INJDC")), new Formula("[TIAVG] * [N] / 1200", e.o.n0(new String[]{"TIAVG", "N"}), e.o.n0(new String[]{"INJDC", "TIBANK1"})), new Formula("[S_P99] * [S_P8] / 1200", e.o.n0(new String[]{"S_P99", "S_P8"}), e.z.a)})), new ParamSpec("afr_error", "AFR vs target", "AFR", "Wideband AFR minus the AFR the DME wanted. Over 0 = leaner than asked.", com.zalrelia.core.TuneUtil.singleList(new Formula("[AFR] - [AFTARGET]", e.o.n0(new String[]{"AFR", "AFTARGET"}), e.z.a))), new ParamSpec("boost_error", "Boost vs target", unit, "Boost minus boost target. Over 0 = overshooting.", com.zalrelia.core.TuneUtil.singleList(new Formula("([BOOST] - [BOOST_TGT])" + units, e.o.n0(new String[]{"BOOST", "BOOST_TGT"}))))});
                    java.util.ArrayList bindings = new java.util.ArrayList();
                    Iterator specIterator = parameters.iterator();
                    while (specIterator.hasNext()) {
                        com.zalrelia.core.ParamSpec spec = (com.zalrelia.core.ParamSpec) specIterator.next();
                        Iterator optionIterator = spec.options.iterator();
                        com.zalrelia.core.Formula formula = null;
                        // First formula whose needed channels are all in the log and whose excluded channels are all absent.
                        while (true) {
                            if (optionIterator.hasNext()) {
                                Object next = optionIterator.next();
                                com.zalrelia.core.Formula option = (com.zalrelia.core.Formula) next;
                                // A formula qualifies only when every needed channel is present.
                                // Its constants list works as an exclusion list: any of those
                                // channels being present rejects the option. Example for boost: a
                                // log with MAP but neither AMP nor BOOST fails the first option
                                // (AMP missing) and takes the second, "([MAP] - 101.325) * scale".
                                if (option.variables.isEmpty() || available.containsAll(option.variables)) {
                                    boolean excluded = false;
                                    for (Object constant : option.constants) {
                                        if (available.contains((String) constant)) {
                                            excluded = true;
                                            break;
                                        }
                                    }
                                    if (!excluded) {
                                        formula = option;
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        com.zalrelia.core.Formula chosen = formula;
                        // Specs where no option qualifies add nothing, so the dialog can list
                        // fewer entries than the catalogue holds.
                        com.zalrelia.core.FormulaBinding formulaBinding = chosen != null ? new com.zalrelia.core.FormulaBinding(spec, chosen.formula) : null;
                        if (formulaBinding != null) {
                            bindings.add(formulaBinding);
                        }
                    }
                    java.util.ArrayList newBindings = new java.util.ArrayList();
                    Iterator bindingIterator = bindings.iterator();
                    while (bindingIterator.hasNext()) {
                        Object binding = bindingIterator.next();
                        // Drops a chosen formula whose transformed text equals an existing
                        // graph-math formula, so a preset that was already added is not offered
                        // again.
                        if (!existingFormulas.contains(w.o.z(((com.zalrelia.core.FormulaBinding) binding).formula, " ", ""))) {
                            newBindings.add(binding);
                        }
                    }
                    android.widget.LinearLayout column = context.getUi().verticalLayout(20, 6);
                    // The dialog doesn't exist yet when the button handlers are built. Each
                    // DialogActionTask gets this ref, and ref.b is filled with the shown dialog at
                    // 209, before any click can happen.
                    q.n_2 ref = new q.n_2();
                    // An empty list still opens the dialog, with this note instead of buttons, so
                    // the user sees why nothing is offered.
                    if (newBindings.isEmpty()) {
                        column.addView(com.zalrelia.core.ViewFactory.textView(context.getUi(), "Nothing to add for this log: either you've added them all, or this log doesn't have the channels they need.", 14.0f, com.zalrelia.ui.ThemeColors.textPrimary, 8));
                    }
                    Iterator newBindingIterator = newBindings.iterator();
                    while (newBindingIterator.hasNext()) {
                        com.zalrelia.core.FormulaBinding formulaBinding2 = (com.zalrelia.core.FormulaBinding) newBindingIterator.next();
                        com.zalrelia.core.ViewFactory ui2 = context.getUi();
                        com.zalrelia.core.ParamSpec spec2 = formulaBinding2.parameter;
                        String specUnit = spec2.unit;
                        // The unit is shown in brackets only when w.g_2.M is false for it. The
                        // lambda spec uses "λ", so its title is "Lambda  (λ)".
                        String title = TextHelper.concatStrings(spec2.name, !w.g_2.M(specUnit) ? TextHelper.appendTwoStrings("  (", specUnit, ")") : "");
                        // Kind 6 of DialogActionTask receives the binding and the progress
                        // listener, and handles the chosen preset when its button is tapped.
                        DialogActionTask onClick = new DialogActionTask(ref, dynoHelper, formulaBinding2, stageProgressListener, 6);
                        column.addView(ui2.button(title, com.zalrelia.ui.ThemeColors.accentBlue, onClick));
                        android.widget.TextView tvCenter = com.zalrelia.core.ViewFactory.textView(context.getUi(), spec2.description, 12.5f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                        tvCenter.setPadding(context.getUi().dp(4), context.getUi().dp(2), 0, 0);
                        column.addView(tvCenter);
                        // Shows the exact formula text that will be bound, below the description.
                        android.widget.TextView formulaView = context.getUi().codeText(formulaBinding2.formula, 11.5f, com.zalrelia.ui.ThemeColors.textSecondary);
                        formulaView.setPadding(context.getUi().dp(4), 0, 0, context.getUi().dp(6));
                        column.addView(formulaView);
                    }
                    android.widget.TextView footer = com.zalrelia.core.ViewFactory.textView(context.getUi(), "Lambda, boost and injector duty only show up when the log doesn't have them already.", 12.0f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                    footer.setPadding(context.getUi().dp(4), context.getUi().dp(10), 0, 0);
                    column.addView(footer);
                    MainActivity context2 = context;
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context2).setTitle("Add a preset");
                    ScrollView scrollView = new ScrollView(context2);
                    scrollView.addView(column);
                    // "Cancel" has no listener and only closes the dialog. A preset is added only
                    // through the buttons in the column.
                    android.app.AlertDialog show = builder.setView(scrollView).setNegativeButton("Cancel", null).show();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(show, "show(...)");
                    // Must run before any preset button is tapped. Handlers that read this ref
                    // while b is still null would find no dialog.
                    ref.b = show;
                    return kotlin.Unit.INSTANCE;
                }
                case 6: {
                    MainScreen dashboardPage = (MainScreen) listener;
                    com.zalrelia.ui.SkinWebView skinWebView = (com.zalrelia.ui.SkinWebView) first;
                    com.zalrelia.ui.ClusterView clusterView = (com.zalrelia.ui.ClusterView) second;
                    // The page may have replaced its gauge panel since this action was queued. A
                    // web view that is no longer current is left untouched.
                    if (dashboardPage.gaugePanel != skinWebView) {
                        return kotlin.Unit.INSTANCE;
                    }
                    MainActivity activity = dashboardPage.activity;
                    com.zalrelia.core.DynoHelper layout = dashboardPage.skinConfig;
                    // The layout is loaded once and cached in skinConfig, so later calls skip the
                    // prefs read and JSON parsing.
                    if (layout == null) {
                        Object aliases = com.zalrelia.core.SkinLayoutKt.aliases;
                        android.content.SharedPreferences prefs = activity.getPrefs();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
                        FunctionAdapter skinHas = new FunctionAdapter(1, dashboardPage, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 9);
                        String string = prefs.getString("skin_e46_layout", null);
                        if (string != null) {
                            try {
                                // A malformed JSON string is ignored. Layout stays null, and the
                                // STREET preset below is used instead.
                                layout = com.zalrelia.core.SkinLayoutKt.fromJson(new org.json.JSONObject(string));
                            } catch (Exception unused) {
                            }
                            if (layout == null) {
                                // skinHas is bound to this page's skinHas method, so the built
                                // preset can depend on what the skin supports.
                                layout = com.zalrelia.core.SkinLayoutKt.buildLayout(com.zalrelia.core.SkinLayout$Preset.STREET, skinHas);
                            }
                        } else {
                            layout = com.zalrelia.core.SkinLayoutKt.buildLayout(com.zalrelia.core.SkinLayout$Preset.STREET, skinHas);
                        }
                        dashboardPage.skinConfig = layout;
                    }
                    String colorSetting = activity.getPrefs().getString("skin_e46_color", null);
                    com.zalrelia.ui.GaugeTheme theme;
                    if (colorSetting != null) {
                        // "system" is treated like a missing setting. The theme comes from
                        // ThemePalette.currentTheme, as it also does when parseColorScheme returns
                        // null.
                        String schemeName = colorSetting.equals("system") ? null : colorSetting;
                        if (schemeName != null) {
                            com.zalrelia.ui.GaugeTheme defaultTheme = com.zalrelia.ui.GaugeTheme.DEFAULT;
                            theme = com.zalrelia.core.TuneUtil.parseColorScheme(schemeName);
                        } else {
                            theme = null;
                        }
                        if (theme == null) {
                            theme = com.zalrelia.ui.ThemePalette.currentTheme;
                        }
                    } else {
                        theme = com.zalrelia.ui.ThemePalette.currentTheme;
                    }
                    // layout.context is read as the list of columns. Each column becomes an object
                    // with "id", width "w" and an "items" array.
                    java.util.ArrayList<com.zalrelia.core.Candidate> columns = (java.util.ArrayList) layout.context;
                    java.util.ArrayList columnJsons = new java.util.ArrayList(e.s.v0(columns));
                    Iterator columnIterator = columns.iterator();
                    while (columnIterator.hasNext()) {
                        com.zalrelia.core.Candidate candidate = (com.zalrelia.core.Candidate) columnIterator.next();
                        org.json.JSONObject columnJson = new org.json.JSONObject().put("id", candidate.id).put("w", candidate.weight);
                        java.util.ArrayList<com.zalrelia.core.SkinSettings> items = candidate.hits;
                        java.util.ArrayList itemJsons = new java.util.ArrayList(e.s.v0(items));
                        Iterator itemIterator = items.iterator();
                        while (itemIterator.hasNext()) {
                            com.zalrelia.core.SkinSettings skinSettings = (com.zalrelia.core.SkinSettings) itemIterator.next();
                            // Each item's channel is resolved through the page before the gauge
                            // JSON is built. Per-item fields are then written onto the returned
                            // object.
                            org.json.JSONObject buildGaugeJson = MainScreen.buildGaugeJson(dashboardPage, clusterView, dashboardPage.resolveChannel(skinSettings.channel), skinSettings);
                            buildGaugeJson.put("id", skinSettings.id);
                            buildGaugeJson.put("look", skinSettings.look.getId());
                            buildGaugeJson.put("size", skinSettings.count);
                            buildGaugeJson.put("scale", skinSettings.scale);
                            // "peak" is true only when the item is enabled and its look reports
                            // true for getGauge(). Either one false gives false.
                            buildGaugeJson.put("peak", skinSettings.enabled && skinSettings.look.getGauge());
                            // Only DIAL items can carry an inner gauge, taken from the note field.
                            // It is built with null settings, so it gets no item-specific values.
                            if (skinSettings.look == com.zalrelia.core.SkinLayout.Look.DIAL) {
                                String innerChannel = skinSettings.note;
                                if (innerChannel != null) {
                                    buildGaugeJson.put("inner", MainScreen.buildGaugeJson(dashboardPage, clusterView, dashboardPage.resolveChannel(innerChannel), null));
                                }
                            }
                            itemJsons.add(buildGaugeJson);
                        }
                        columnJsons.add(columnJson.put("items", new org.json.JSONArray((java.util.Collection) itemJsons)));
                    }
                    org.json.JSONArray cols = new org.json.JSONArray((java.util.Collection) columnJsons);
                    // layout.state feeds the LCD strip. Each entry gives an id, a short label from
                    // shortLabel and the gauge spec's unit.
                    java.util.ArrayList<com.zalrelia.core.ChannelEntry> state = (java.util.ArrayList) layout.state;
                    java.util.ArrayList lcdJsons = new java.util.ArrayList(e.s.v0(state));
                    Iterator stateIterator = state.iterator();
                    while (stateIterator.hasNext()) {
                        com.zalrelia.core.ChannelEntry channelEntry = (com.zalrelia.core.ChannelEntry) stateIterator.next();
                        String channel = dashboardPage.resolveChannel(channelEntry.channelName);
                        com.zalrelia.ui.GaugeSpec spec = dashboardPage.gaugeSpecFor(channel, clusterView);
                        org.json.JSONObject lcdJson = new org.json.JSONObject().put("id", channelEntry.identifier);
                        Object aliases2 = com.zalrelia.core.SkinLayoutKt.aliases;
                        lcdJsons.add(lcdJson.put("s", com.zalrelia.core.SkinLayoutKt.shortLabel(channel, spec.title)).put("u", spec.unit));
                    }
                    org.json.JSONArray lcd = new org.json.JSONArray((java.util.Collection) lcdJsons);
                    // "shift" falls back to 6500 when "redline" is unset. "shiftOff" is the
                    // negation of "shiftLight" (default true). "stock" is true when the theme's
                    // glow equals the default theme's glow.
                    org.json.JSONObject settings = new org.json.JSONObject().put("shift", activity.getPrefs().getInt("redline", 6500)).put("shiftOff", !activity.getPrefs().getBoolean("shiftLight", true)).put("edit", dashboardPage.editing).put("theme", new org.json.JSONObject().put("glow", MainScreen.toHexColor(theme.glow)).put("needle", MainScreen.toHexColor(theme.needle)).put("readout", MainScreen.toHexColor(theme.readout)).put("face", MainScreen.toHexColor(theme.face)).put("stock", theme.glow == com.zalrelia.ui.GaugeTheme.DEFAULT.glow)).put("cols", cols).put("lcd", lcd);
                    String config = settings.toString();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(config, "toString(...)");
                    // The config must be set before the values are filled, so the values land on
                    // the gauges this config defines. The true flag passed to fillGaugeValues is
                    // part of that call's contract.
                    skinWebView.setConfig(config);
                    dashboardPage.fillGaugeValues(skinWebView, clusterView, dashboardPage.liveValues, true);
                    return kotlin.Unit.INSTANCE;
                }
                case 7: {
                    // Only forwards the three slots, cast to the types buildPresetsPage takes.
                    MainScreen.buildPresetsPage((android.widget.LinearLayout) listener, (MainScreen) first, (com.zalrelia.ui.ClusterView) second);
                    return kotlin.Unit.INSTANCE;
                }
                case 8: {
                    q.n_2 ref2 = (q.n_2) second;
                    kotlin.jvm.functions.Function1 pageActionHandler = (kotlin.jvm.functions.Function1) listener;
                    com.zalrelia.core.SkinLayout.Look look = (com.zalrelia.core.SkinLayout.Look) first;
                    // ref.b must hold the dialog by the time this runs. A null throws an
                    // UninitializedPropertyAccessException for "dlg".
                    Object dialog = ref2.b;
                    if (dialog == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    ((android.app.AlertDialog) dialog).dismiss();
                    // The dialog is closed before the handler gets the chosen look, so anything
                    // the handler opens isn't stacked under it.
                    pageActionHandler.invoke(look);
                    return kotlin.Unit.INSTANCE;
                }
                case 9: {
                    MainScreen page = (MainScreen) listener;
                    java.util.List list = (java.util.List) first;
                    q.n_2 ref3 = (q.n_2) second;
                    // Steps to the next value in list and wraps at the end. Example: with list
                    // [0.5, 1.0, 2.0] and scale 2.0, index 2 + 1 = 3 and 3 % 3 = 0, giving 0.5. A
                    // scale not in the list (indexOf gives -1) also resets to the first entry. An
                    // empty list throws ArithmeticException.
                    page.gaugeScale = ((Number) list.get((list.indexOf(Double.valueOf(page.gaugeScale)) + 1) % list.size())).doubleValue();
                    Object speedButton = ref3.b;
                    if (speedButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cpSpeed");
                        throw null;
                    }
                    ((Button) speedButton).setText(MainScreen.formatGaugeScale(page));
                    // The speed row is refreshed only once the bottom bar exists. Before that,
                    // only the scale and button text change.
                    if (page.bottomBar != null) {
                        page.refreshSpeedRow();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 10: {
                    MainScreen page = (MainScreen) listener;
                    com.zalrelia.ui.ClusterView clusterView2 = (com.zalrelia.ui.ClusterView) first;
                    android.widget.TextView textView = (android.widget.TextView) second;
                    // The same guard as in kind 6: a cluster view that is no longer the page's
                    // current one is skipped.
                    if (page.clusterSettings != clusterView2) {
                        return kotlin.Unit.INSTANCE;
                    }
                    String status = page.statusText2;
                    // Gone (8) when there is no status or during playback, visible (0) otherwise.
                    // The text is still set while hidden, with "" standing in for a null status.
                    textView.setVisibility((status == null || page.playback != null) ? 8 : 0);
                    textView.setText("⚠ ".concat(status != null ? status : ""));
                    com.zalrelia.core.ViewFactory viewFactory = page.viewFactory;
                    textView.setBackground(com.zalrelia.core.ViewFactory.roundedBackground(viewFactory, page.statusIsError ? com.zalrelia.ui.ThemeColors.alertRed : com.zalrelia.ui.ThemeColors.cautionAmber, 10, null, 12));
                    // Errors use the red background with opaque white text. Other statuses use
                    // amber with opaque black.
                    textView.setTextColor(page.statusIsError ? -1 : -16777216);
                    return kotlin.Unit.INSTANCE;
                }
                case 11: {
                    MainScreen page = (MainScreen) listener;
                    UiTask uiTask = (UiTask) first;
                    com.zalrelia.ui.ClusterView clusterView3 = (com.zalrelia.ui.ClusterView) second;
                    // A pending run of this UiTask is cancelled before the units dialog opens.
                    page.handler.removeCallbacks(uiTask);
                    q.n_2 ref4 = new q.n_2();
                    // The three q.n_2 values start from the cluster's current boost, speed and
                    // temperature units, and buildUnitSettings receives them together with the
                    // page and view.
                    ref4.b = clusterView3.getBoostUnit();
                    q.n_2 ref5 = new q.n_2();
                    ref5.b = clusterView3.getSpeedUnit();
                    q.n_2 ref6 = new q.n_2();
                    ref6.b = clusterView3.getTempUnit();
                    com.zalrelia.core.ViewFactory viewFactory2 = page.viewFactory;
                    android.widget.LinearLayout linearLayout = viewFactory2.verticalLayout(20, 8);
                    android.widget.LinearLayout unitRows = viewFactory2.verticalLayout(0, 0);
                    MainScreen.buildUnitSettings(unitRows, ref4, page, clusterView3, ref5, ref6);
                    linearLayout.addView(unitRows);
                    android.widget.TextView hint = com.zalrelia.core.ViewFactory.textView(viewFactory2, "Changes show on the cluster right away and are remembered.", 12.5f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                    hint.setPadding(0, viewFactory2.dp(12), 0, 0);
                    linearLayout.addView(hint);
                    MainActivity activity = page.activity;
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity).setTitle("Cluster units");
                    ScrollView scrollView = new ScrollView(activity);
                    scrollView.addView(linearLayout);
                    // "Done" has no listener. Settings apply from the rows themselves, as the hint
                    // text says.
                    builder.setView(scrollView).setPositiveButton("Done", null).show();
                    return kotlin.Unit.INSTANCE;
                }
                case 12: {
                    String axis = (String) listener;
                    com.zalrelia.core.GridModel gridModel = (com.zalrelia.core.GridModel) first;
                    com.zalrelia.core.DataSource dataSource = ((com.zalrelia.pages.MapEditor) second).dataSource;
                    try {
                        // Any axis other than "x" gets the y values. A failure returns null
                        // instead of throwing. This is the only branch whose result isn't kotlin.Unit.INSTANCE.
                        return kotlin.jvm.internal.Intrinsics.areEqual(axis, "x") ? gridModel.xValues(dataSource) : gridModel.yValues(dataSource);
                    } catch (Exception unused2) {
                        return null;
                    }
                }
                case 13: {
                    q.n_2 ref7 = (q.n_2) second;
                    MapPoint mapPoint = (MapPoint) listener;
                    PullRecord pullRecord = (PullRecord) first;
                    Object dialog = ref7.b;
                    if (dialog == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    ((android.app.AlertDialog) dialog).dismiss();
                    // mapPoint.owner is assumed to be the GraphPage. Any other owner throws
                    // ClassCastException.
                    GraphPage graphPage = (GraphPage) mapPoint.owner;
                    boolean playing = graphPage.playing;
                    com.zalrelia.ui.LogGraphView logGraphView = graphPage.graphView;
                    // Playback is paused first, so the view does not keep moving away from the
                    // pull being jumped to.
                    if (playing) {
                        graphPage.togglePlayback();
                    }
                    // Pads the view by 500 on each side of the pull. Example: start 12000 and end
                    // 15000 show 11500 to 15500, and the cursor sits at 12000.
                    logGraphView.animateTo(pullRecord.startMs - 500.0d, pullRecord.endMs + 500.0d);
                    logGraphView.moveCursor(pullRecord.startMs, true);
                    return kotlin.Unit.INSTANCE;
                }
                case 14: {
                    SwapsDialog swapsDialog = (SwapsDialog) listener;
                    com.zalrelia.core.DmeSession dmeSession = (com.zalrelia.core.DmeSession) first;
                    String name = (String) second;
                    // The session's owner is cast to TuneData2 and loaded under the given name.
                    // The log line is written only after setSession returns.
                    swapsDialog.activity.setSession((com.zalrelia.core.TuneData2) dmeSession.owner, name);
                    swapsDialog.activity.logMessage("Loaded ".concat(name));
                    return kotlin.Unit.INSTANCE;
                }
                case 15: {
                    SwapsDialog swapsDialog2 = (SwapsDialog) listener;
                    com.zalrelia.core.Swaps.Maf maf = (com.zalrelia.core.Swaps.Maf) first;
                    p.a_2 action = (p.a_2) second;
                    // The choice is stored before the action runs, so a refresh in the action
                    // already sees the new MAF. Kinds 16 and default follow the same order.
                    swapsDialog2.maf = maf;
                    action.a();
                    return kotlin.Unit.INSTANCE;
                }
                case 16: {
                    SwapsDialog swapsDialog3 = (SwapsDialog) listener;
                    com.zalrelia.core.Swaps.Manifold manifold = (com.zalrelia.core.Swaps.Manifold) first;
                    p.a_2 action2 = (p.a_2) second;
                    swapsDialog3.manifold = manifold;
                    action2.a();
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    SwapsDialog swapsDialog4 = (SwapsDialog) listener;
                    com.zalrelia.core.Swaps.Cam cam = (com.zalrelia.core.Swaps.Cam) first;
                    p.a_2 action3 = (p.a_2) second;
                    swapsDialog4.cam = cam;
                    action3.a();
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Checked and unchecked throwables alike leave a() as the original object. Nothing is
            // wrapped or logged here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails. The declared RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
