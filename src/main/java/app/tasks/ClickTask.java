/*
 * Bundles six captured objects and a kind code into one deferred Action whose run() switches on
 * kind. The branches cover the support-key purchase flows, rebuilding the math-channel list, the
 * insert picker, gauge theme chips and colour rows, cluster skin and preset switches, a saved-item
 * options dialog and flash-page steps. Each typed constructor fixes its kind and stores its
 * arguments into the shared fields in its own order, so run() must cast each field back to the
 * type that constructor stored. Kinds 0, 3, 5 and 8 can only come from the positional
 * seven-argument constructor. Long work goes to a FlashTask on a new thread or is posted to the
 * activity's UI thread.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.AppConfig;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Payload;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.MapPoint;
import com.zalrelia.core.MathDef;
import com.zalrelia.core.NamedJson;
import com.zalrelia.core.SkinLayout$Preset;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.Skin;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.AxisLinkListener;
import com.zalrelia.pages.ColourPickClickListener;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.DeleteLongClickListener;
import com.zalrelia.pages.DialogClickHandler4;
import com.zalrelia.pages.ErrorMessageHandler;
import com.zalrelia.pages.FlashResultTask;
import com.zalrelia.pages.LabelUpdateTask;
import com.zalrelia.pages.LambdaAction;
import com.zalrelia.pages.M3FlashPage;
import com.zalrelia.pages.ModelCallback;
import com.zalrelia.pages.Ms41FlashPages;
import com.zalrelia.pages.StageProgressListener;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.ThemePalette;

import d.AxisTriple;
import kotlin.Unit;
import e.ArrayLists;
import e.Collections2;
import e.Exceptions;
import p.Action;
import p.Callback;
import kotlin.jvm.internal.Intrinsics;
import q.Ref;
import w.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Deferred action shared by several screens; {@code kind} selects which captured values are used and what runs.
 */
public final class ClickTask implements Action {
    /**
     * Selects the branch in run(); 10 and any value without its own case fall through to the
     * default branch.
     */
    public final int kind;
    /**
     * These six slots hold different types for each kind, so a field's meaning is only known
     * together with kind.
     */
    public final Object owner;
    public final Object holder;
    public final Object first;
    public final Object third;
    public final Object fourth;
    public final Object view;

    /**
     * Kind 2, the paywall button flow: the dialog, status text and button Ref are handed on to a
     * FlashTask when no pro code is stored yet.
     */
    public ClickTask(AlertDialog dialog, TextView status, MainActivity activity, AppConfig config, AccessKey key, Ref button) {
        kind = 2;
        this.owner = activity;
        this.holder = button;
        this.first = config;
        third = key;
        this.fourth = dialog;
        this.view = status;
    }

    /**
     * Kind 1, the support-key form: config supplies the purchase link opened by several outcomes.
     */
    public ClickTask(EditText nameField, EditText emailField, MainActivity activity, AppConfig config, Ref button, TextView status) {
        kind = 1;
        this.first = nameField;
        third = emailField;
        this.owner = activity;
        this.fourth = config;
        this.holder = button;
        this.view = status;
    }

    /**
     * Kind 4: forwards its captured views and helpers to the insert picker.
     */
    public ClickTask(EditText query, LinearLayout list, ArrayList channels, DynoHelper helper, ModelCallback callback, EditText search) {
        kind = 4;
        this.owner = query;
        this.first = list;
        this.holder = channels;
        third = helper;
        this.fourth = callback;
        this.view = search;
    }

    /**
     * Kind 7: applies a skin preset and rebuilds the cluster settings.
     */
    public ClickTask(MainScreen page, SkinLayout$Preset preset, Skin skin, LinearLayout settings, Action refresh, ClusterView hero) {
        kind = 7;
        this.owner = page;
        this.holder = preset;
        third = skin;
        this.first = settings;
        this.fourth = refresh;
        this.view = hero;
    }

    /**
     * Kind 9: starts the launcher in read mode and then posts a FlashResultTask for the given
     * server and file.
     */
    public ClickTask(Ms41FlashPages page, AlertDialog dialog, q.n_2 dialogRef, q.n_2 nameRef, UnitDescriptor server, Payload file) {
        kind = 9;
        this.first = page;
        this.fourth = dialog;
        this.holder = dialogRef;
        this.owner = nameRef;
        third = server;
        this.view = file;
    }

    /**
     * Kind 10 is handled by the default branch of run(), which posts a FlashTask carrying the
     * command and data to the UI thread.
     */
    public ClickTask(M3FlashPage page, AlertDialog dialog, String command, byte[] data, Ref nameRef, Ref dialogRef) {
        kind = 10;
        this.first = page;
        this.fourth = dialog;
        this.owner = command;
        third = data;
        this.holder = nameRef;
        this.view = dialogRef;
    }

    /**
     * Arguments land in first, owner, holder, third, fourth and view in that order, whatever the
     * kind. Callers must match the casts in that kind's run() branch, or run() throws
     * ClassCastException.
     */
    public ClickTask(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, int kind) {
        this.kind = kind;
        first = o1;
        owner = o2;
        holder = o3;
        third = o4;
        fourth = o5;
        view = o6;
    }

    /**
     * Kind 6: switches the cluster skin by name only when it differs from currentSkin.
     */
    public ClickTask(String skin, String currentSkin, MainScreen page, Action refresh, LinearLayout settings, ClusterView hero) {
        kind = 6;
        this.owner = skin;
        this.holder = currentSkin;
        third = page;
        this.fourth = refresh;
        this.first = settings;
        this.view = hero;
    }

    /**
     * Returns Unit.INSTANCE for every kind except 8, which returns the AlertDialog it shows; kinds
     * 0 and 4 reach the final return through break.
     */
    @Override
    public final Object run() {
        switch (kind) {
            case 0: {
                LinearLayout lw = (LinearLayout) first;
                MainActivity self = (MainActivity) owner;
                q.n_2 supBtn = (q.n_2) holder;
                AccessKey dme = (AccessKey) third;
                AlertDialog dlg = (AlertDialog) fourth;
                TextView supStatus = (TextView) view;
                // The button shows its loading state before the background thread starts, so
                // feedback appears while FlashTask runs.
                MainActivity.showLoading(lw, self, supBtn, "Loading\u2026", false);
                new Thread(new FlashTask(dlg, lw, supStatus, self, dme, supBtn)).start();
                break;
            }
            case 1: {
                EditText nameEt = (EditText) first;
                EditText emailEt = (EditText) third;
                MainActivity self = (MainActivity) owner;
                AppConfig c = (AppConfig) fourth;
                String buy = c.buyUrl;
                Ref supBtn = (Ref) holder;
                TextView supStatus = (TextView) view;
                Set keys = MainActivity.previewKeys;
                String nm = Texts.trimmedText(nameEt);
                String em = Texts.trimmedText(emailEt);
                // An entirely empty form means no key is wanted, while a partly filled one must be
                // complete. For example, name "Ann" with an empty email counts as filled and
                // passes the name check, but it fails the email pattern, so only the email field
                // gets an error.
                boolean filled = nm.length() > 0 || em.length() > 0;
                if (filled && nm.length() == 0) {
                    nameEt.setError("Add your name for the key");
                } else if (filled && !Patterns.EMAIL_ADDRESS.matcher(em).matches()) {
                    emailEt.setError("Add the email to send your key to");
                } else if (!filled) {
                    // Both fields are empty, so no key is requested and the purchase link opens
                    // directly.
                    self.openLink(buy);
                } else {
                    // Valid entries are saved under bugName and supEmail before either reuse path
                    // or a new request runs.
                    self.getPrefs().edit().putString("bugName", nm).putString("supEmail", em).apply();
                    boolean same = Intrinsics.areEqual(self.getPrefs().getString("payName", null), nm)
                            && Intrinsics.areEqual(self.getPrefs().getString("payEmail", null), em);
                    // An existing note is reused directly only when name and email match the earlier payment.
                    String ex = self.getPrefsKey();
                    if (ex != null) {
                        if (!same) {
                            ex = null;
                        }
                        if (ex != null) {
                            self.copyPayPalNote(ex);
                            self.openLink(buy);
                            return Unit.INSTANCE;
                        }
                    }
                    // An existing key is still reused when the details differ, provided a positive
                    // payTotal is recorded, so the money already sent stays tied to that key.
                    String ex2 = self.getPrefsKey();
                    if (ex2 != null) {
                        if (!(self.getPrefs().getFloat("payTotal", 0.0F) > 0.0F)) {
                            ex2 = null;
                        }
                        if (ex2 != null) {
                            self.copyPayPalNote(ex2);
                            MainActivity.refreshSupportStatus(self, supStatus);
                            self.openLink(buy);
                            // Toast length 1 is LENGTH_LONG. The total is printed with two
                            // decimals, so payTotal 5.0 shows as "$5.00".
                            Toast.makeText(self,
                                    Texts.concat("Keep using ", ex2, " so the $",
                                            String.format("%.2f",
                                                    Arrays.copyOf(new Object[]{Float.valueOf(self.getPrefs()
                                                            .getFloat("payTotal", 0.0F))}, 1)),
                                            " you already sent still counts."), 1)
                                    .show();
                            return Unit.INSTANCE;
                        }
                    }
                    // With no reusable key, the button is disabled and relabelled before the
                    // request thread starts, blocking a second tap while FlashTask works; an unset
                    // supBtn Ref throws instead.
                    Object button = supBtn.element;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("supBtn");
                        throw null;
                    }
                    ((TextView) button).setEnabled(false);
                    Object button2 = supBtn.element;
                    if (button2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("supBtn");
                        throw null;
                    }
                    ((TextView) button2).setText("Getting your code\u2026");
                    new Thread(new FlashTask(self, nm, em, supBtn, c, supStatus)).start();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity self = (MainActivity) owner;
                Ref supBtn = (Ref) holder;
                AppConfig c = (AppConfig) first;
                AccessKey dme = (AccessKey) third;
                AlertDialog dlg = (AlertDialog) fourth;
                TextView supStatus = (TextView) view;
                Set keys = MainActivity.previewKeys;
                // A stored pro code skips the request: the code is copied, the purchase link opens
                // and the activity is told the paywall link was opened.
                String ex = self.getProCode();
                if (ex != null) {
                    self.copyPayPalNote(ex);
                    self.openLink(c.buyUrl);
                    self.onPaywallLinkOpened();
                } else {
                    // Otherwise the go button is locked and relabelled, and FlashTask fetches a
                    // code off the UI thread.
                    Object button = supBtn.element;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("go");
                        throw null;
                    }
                    ((TextView) button).setEnabled(false);
                    Object button2 = supBtn.element;
                    if (button2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("go");
                        throw null;
                    }
                    ((TextView) button2).setText("Getting your code\u2026");
                    new Thread(new FlashTask(dlg, supStatus, self, c, dme, supBtn)).start();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ViewGroup col = (LinearLayout) first;
                DynoHelper ds = (DynoHelper) owner;
                LogDefinition log = (LogDefinition) holder;
                ArrayList chans = (ArrayList) third;
                ModelCallback ctx = (ModelCallback) fourth;
                StageProgressListener itemLp = (StageProgressListener) view;
                // The column is cleared first, so each run rebuilds the list from loadGraphMath()
                // instead of appending to old rows.
                col.removeAllViews();
                List maths = ds.loadGraphMath();
                MainActivity self = (MainActivity) ds.context;
                // Exactly one of the empty-state message and the closing hint is added, depending
                // on whether any math channels exist.
                if (maths.isEmpty()) {
                    TextView empty = ViewFactory.textView(self.getUi(),
                            "No math channels yet. Start from a preset, or write your own formula.", 14.0F,
                            ThemeColors.textPrimary, 8);
                    empty.setPadding(self.getUi().dp(4), self.getUi().dp(10), 0, self.getUi().dp(4));
                    col.addView(empty);
                }
                for (MathDef m : (List<MathDef>) maths) {
                    // ds.state is read for each entry. When it is null, every channel shows the
                    // green on-log status; otherwise a non-null missing entry for the mathId
                    // supplies the text of the amber status.
                    MapPoint lr = (MapPoint) ds.state;
                    String miss;
                    if (lr != null) {
                        miss = (String) ((HashMap) lr.missing).get(m.mathId);
                    } else {
                        miss = null;
                    }
                    LinearLayout row = self.getUi().column(0, 0);
                    row.setPadding(self.getUi().dp(14), self.getUi().dp(10), self.getUi().dp(14), self.getUi().dp(10));
                    // The ripple colour keeps accentBlue's RGB and replaces its alpha with 0x32,
                    // which is 50 of 255, or about 20 percent.
                    row.setBackground(new RippleDrawable(ColorStateList.valueOf(ThemeColors.accentBlue
                            & 0xffffff | 0x32000000),
                            ViewFactory.roundedRect(self.getUi(), ThemeColors.surfaceAlt, 14, null, 12), null));
                    row.setClickable(true);
                    row.setLongClickable(true);
                    String nw = m.key();
                    String sh = m.unit;
                    row.setContentDescription("math:" + nw);
                    // A tap edits the channel through AxisLinkListener, and a long press deletes
                    // it through DeleteLongClickListener; both get itemLp.
                    row.setOnClickListener(new AxisLinkListener(ds, log, chans, ctx, m, itemLp));
                    row.setOnLongClickListener(new DeleteLongClickListener(ds, m, itemLp));
                    String title = m.name;
                    // A blank name falls back to a title built from "Math " and the mathId.
                    if (Strings.isBlank(title)) {
                        title = Texts.join("Math ", m.mathId);
                    }
                    SpannableStringBuilder sb = new SpannableStringBuilder(title);
                    // The unit follows a middle dot in the secondary colour. Flag 33 is
                    // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the span would
                    // not take on the colour.
                    if (!Strings.isBlank(sh)) {
                        int start = sb.length();
                        sb.append("  \u00b7  ".concat(sh));
                        sb.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), start, sb.length(), 33);
                    }
                    TextView tvName = self.getUi().label("", 15.0F, ThemeColors.textPrimary, true);
                    tvName.setText(sb);
                    tvName.setMaxLines(1);
                    TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
                    tvName.setEllipsize(end);
                    row.addView(tvName);
                    TextView tvF = self.getUi().caption(m.formula, 12.0F, ThemeColors.textSecondary);
                    tvF.setMaxLines(3);
                    tvF.setEllipsize(end);
                    row.addView(tvF);
                    TextView tvS;
                    // A null miss shows the green on-log status; otherwise the missing text is
                    // shown in amber and capped at three lines.
                    if (miss == null) {
                        tvS = ViewFactory.textView(self.getUi(), "\u2714 On this log", 12.5F,
                                ThemeColors.okGreen, 8);
                    } else {
                        tvS = ViewFactory.textView(self.getUi(), "Not on this log: ".concat(miss), 12.5F,
                                ThemeColors.cautionAmber, 8);
                        tvS.setMaxLines(3);
                        tvS.setEllipsize(end);
                    }
                    row.addView(tvS);
                    col.addView(row, self.getUi().cardParams(8));
                }
                if (!maths.isEmpty()) {
                    TextView hint = ViewFactory.textView(self.getUi(), "Tap one to change it, hold to delete it.",
                            12.5F, ThemeColors.textSecondary, 8);
                    hint.setPadding(self.getUi().dp(4), self.getUi().dp(8), 0, 0);
                    col.addView(hint);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                // The query text is read when run() fires, so the picker filters by whatever the
                // search field holds at that moment.
                EditText query = (EditText) owner;
                DynoHelper.showInsertPicker((LinearLayout) first, (ArrayList) holder, (DynoHelper) third,
                        (ModelCallback) fourth, (EditText) view, query.getText().toString());
                break;
            }
            case 5: {
                ViewGroup themeRow = (LinearLayout) first;
                ViewGroup colorsBox = (LinearLayout) owner;
                q.n_2 theme = (q.n_2) holder;
                MainScreen page = (MainScreen) third;
                MainActivity a = page.activity;
                ViewFactory u = page.viewFactory;
                q.n_2 rebuild = (q.n_2) fourth;
                TextFitLinearLayout pickerBox = (TextFitLinearLayout) view;
                // Theme chips are laid out two per row: GaugeTheme.ALL is chunked into pairs, and
                // the row container is rebuilt from scratch on each run.
                themeRow.removeAllViews();
                ArrayList rows = Collections2.chunked(GaugeTheme.ALL, 2);
                int size = rows.size();
                int r = 0;
                while (r < size) {
                    List row0 = (List) rows.get(r);
                    r++;
                    TextFitLinearLayout row = u.row();
                    // 48 is Gravity.TOP.
                    row.setGravity(48);
                    Iterator themes = row0.iterator();
                    int col = 0;
                    while (themes.hasNext()) {
                        Object next = themes.next();
                        int i = col++;
                        // The index can only go negative if the counter overflows, and that case
                        // is reported as an index overflow.
                        if (i < 0) {
                            Exceptions.throwIndexOverflow();
                            throw null;
                        }
                        GaugeTheme t = (GaugeTheme) next;
                        String name = t.name;
                        int face = t.face;
                        int stroke = t.glow;
                        // A chip is marked selected when its name equals the current theme's name;
                        // tapping it runs UiActionTask with the same theme, rebuild and picker
                        // references.
                        Button b1 = page.viewFactory.chip(name, Intrinsics.areEqual(((GaugeTheme) theme.b).name, name),
                                t.glow, 1.0F, new UiActionTask(t, theme, rebuild, pickerBox, page));
                        // The first chip in a row passes 6 as the second argument to weighted, and
                        // the second chip passes 0.
                        LinearLayout.LayoutParams p1 = u.weighted(1.0F, i == 0 ? 6 : 0);
                        p1.topMargin = u.dp(6);
                        b1.setLayoutParams(p1);
                        b1.setTextColor(stroke);
                        GradientDrawable pill = new GradientDrawable();
                        pill.setCornerRadius(u.dp(10));
                        pill.setColor(face);
                        // The selected chip gets a 3dp border in the theme's glow colour. Other
                        // chips get a 1dp border whose colour is blended from face and glow with
                        // factor 0.3.
                        int width = u.dp(Intrinsics.areEqual(((GaugeTheme) theme.b).name, name) ? 3 : 1);
                        if (!Intrinsics.areEqual(((GaugeTheme) theme.b).name, name)) {
                            int primary = ThemePalette.primaryColor;
                            stroke = ThemePalette.blendColor(face, stroke, 0.3F);
                        }
                        pill.setStroke(width, stroke);
                        b1.setBackground(pill);
                        row.addView(b1);
                    }
                    // An odd theme count leaves one chip in the last row, so an empty weighted
                    // View fills the second slot and that chip keeps the same half width as the
                    // others.
                    if (row0.size() == 1) {
                        row.addView(new View(a), u.weighted(1.0F, 0));
                    }
                    themeRow.addView(row);
                }
                // The colour rows are rebuilt from theme.b, so they follow the theme
                // selected at the time this runs.
                colorsBox.removeAllViews();
                // There are four colour rows, each pairing a label, the theme's current colour and
                // an ErrorMessageHandler tagged 1 to 4 in row order.
                Iterator channels = ArrayLists.listOf(new AxisTriple[]{new AxisTriple("Illumination (numbers, ticks, bars)",
                        ((GaugeTheme) theme.b).glow, new ErrorMessageHandler(theme, 1)),
                        new AxisTriple("Gauge background", ((GaugeTheme) theme.b).face,
                                new ErrorMessageHandler(theme, 2)),
                        new AxisTriple("Needle", ((GaugeTheme) theme.b).needle, new ErrorMessageHandler(theme, 3)),
                        new AxisTriple("Digital readout", ((GaugeTheme) theme.b).readout,
                                new ErrorMessageHandler(theme, 4))}).iterator();
                while (channels.hasNext()) {
                    Object[] args = new Object[1];
                    AxisTriple ch = (AxisTriple) channels.next();
                    String lab = (String) ch.first;
                    int cur = ((Number) ch.second).intValue();
                    Callback sample = (Callback) ch.third;
                    TextFitLinearLayout rw2 = u.row();
                    rw2.setPadding(0, u.dp(8), 0, 0);
                    View sw = new View(a);
                    GradientDrawable sdr = new GradientDrawable();
                    sdr.setCornerRadius(u.dp(8));
                    sdr.setColor(cur);
                    sdr.setStroke(u.dp(1), ThemeColors.borderColor);
                    sw.setBackground(sdr);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(u.dp(40), u.dp(40));
                    lp.rightMargin = u.dp(12);
                    rw2.addView(sw, lp);
                    String format = lab + "\n#%06X";
                    // Masking with 0xffffff drops the alpha byte, so the label shows six hex
                    // digits; for example, 0xFF1A2B3C prints as #1A2B3C.
                    args[0] = cur & 0xffffff;
                    rw2.addView(ViewFactory.textView(u, String.format(format, Arrays.copyOf(args, 1)), 13.5F,
                            ThemeColors.textPrimary, 8), u.weighted(1.0F, 0));
                    // Tapping a row opens the colour picker for that slot, passing its label,
                    // current colour and sample callback.
                    rw2.setOnClickListener(new ColourPickClickListener(page, lab, cur, sample, theme, rebuild, pickerBox, 1));
                    colorsBox.addView(rw2);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                String skin = (String) owner;
                String currentSkin = (String) holder;
                MainScreen page = (MainScreen) third;
                Action refreshOnly = (Action) fourth;
                LinearLayout settings = (LinearLayout) first;
                ClusterView hero = (ClusterView) view;
                // Choosing the skin that is already active does nothing. Otherwise the choice is
                // saved under clusterSkin before the refresh runs, and the settings panel is
                // rebuilt.
                if (!Intrinsics.areEqual(skin, currentSkin)) {
                    page.activity.getPrefs().edit().putString("clusterSkin", skin).apply();
                    refreshOnly.run();
                    MainScreen.populateClusterSettings(settings, page, hero, refreshOnly);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                MainScreen page = (MainScreen) owner;
                SkinLayout$Preset preset = (SkinLayout$Preset) holder;
                Skin skin = (Skin) third;
                LinearLayout settings = (LinearLayout) first;
                Action refreshOnly = (Action) fourth;
                ClusterView hero = (ClusterView) view;
                // The layout is built from the preset with page.skinHas as its predicate, and the
                // cache is cleared before applySkin so nothing stored for the previous layout is
                // reused.
                page.skinConfig = SkinLayoutKt.buildLayout(preset,
                        new FunctionAdapter(1, page, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 10));
                page.cache.clear();
                page.applySkin(skin, preset);
                MainScreen.populateClusterSettings(settings, page, hero, refreshOnly);
                return Unit.INSTANCE;
            }
            case 8: {
                MainScreen page = (MainScreen) first;
                NamedJson s = (NamedJson) owner;
                q.n_2 choice = (q.n_2) holder;
                LambdaAction controller = (LambdaAction) third;
                q.n_2 rebuild = (q.n_2) fourth;
                LabelUpdateTask alterLabel = (LabelUpdateTask) view;
                // Unlike the other kinds, this branch returns the dialog it shows; its three items
                // are handled by DialogClickHandler4.
                return new AlertDialog.Builder(page.activity).setTitle(s.name)
                        .setItems((CharSequence[]) new String[]{"Load & edit settings", "Rename", "Delete"},
                                new DialogClickHandler4(choice, controller, s, page, rebuild, alterLabel)).show();
            }
            case 9: {
                Ms41FlashPages self = (Ms41FlashPages) first;
                AlertDialog dlg = (AlertDialog) fourth;
                q.n_2 dlgFil = (q.n_2) holder;
                q.n_2 cfgName = (q.n_2) owner;
                UnitDescriptor srv = (UnitDescriptor) third;
                Payload file = (Payload) view;
                ShareHelper launcher = LogService.launcher;
                Activity activity = self.activity;
                // The launcher starts in read mode first. runOnUiThread then runs the result task
                // at once if already on the UI thread, and otherwise queues it.
                launcher.start(activity, "read", false);
                activity.runOnUiThread(new FlashResultTask(self, dlg, dlgFil, cfgName, srv, file));
                return Unit.INSTANCE;
            }
            default: {
                // Kind 10 and any other kind without its own case end here, and the flash step is
                // posted to the UI thread.
                M3FlashPage self = (M3FlashPage) first;
                AlertDialog dlg = (AlertDialog) fourth;
                String cmd = (String) owner;
                byte[] data = (byte[]) third;
                Ref cfgName = (Ref) holder;
                Ref dlgFil = (Ref) view;
                self.activity.runOnUiThread(new FlashTask(self, dlg, cmd, data, cfgName, dlgFil));
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
