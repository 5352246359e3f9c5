/*
 * Bundles the captured values of one of several screen callbacks into a single Action whose
 * perform() switches on kind. Each constructor stores its arguments in the shared untyped slots
 * owner, subject, data, widget, extra, container and ref, and perform() casts them back by kind,
 * so each slot must hold the type that kind's case expects or the cast throws. Kind 1 rebuilds the
 * saved-vehicle list and kind 3 re-lays-out dashboard buttons. Kind 4, and any kind not listed,
 * posts a flash result to the UI thread. Kinds 0 and 2 are set only through the general
 * constructor; they confirm removing a phone and open cluster editing.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.Gearbox;
import com.zalrelia.core.GearboxProfiles;
import com.zalrelia.core.NamedJson;
import com.zalrelia.core.Payload;
import com.zalrelia.core.PhoneInfo;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.core.VehicleStore;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.AdaptationFlags;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.DialogActionTask;
import com.zalrelia.pages.FlashResultTask;
import com.zalrelia.pages.LabelUpdateTask;
import com.zalrelia.pages.LambdaAction;
import com.zalrelia.pages.LongClickHandler;
import com.zalrelia.pages.Ms41FlashPages;
import com.zalrelia.pages.ViewClickHandler;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class PageAction implements functions.Action {
    /**
     * Selects the case perform() runs; the other fields have no fixed meaning outside that case.
     */
    public final int kind;
    public final Object owner;
    public final Object subject;
    public final Object data;
    public final Object widget;
    public final Object extra;
    public final runtime.Ref ref;
    public final Object container;

    /**
     * Kind 3: stores the button container and its two grid counters, which perform() hands to
     * MainScreen.updateButtonLayout.
     */
    public PageAction(FrameLayout frameLayout, LinearLayout linearLayout, MainScreen dashboardPage, List list, runtime.IntRef intRef, runtime.IntRef intRef2, runtime.Ref allDecode) {
        this.kind = 3;
        this.owner = frameLayout;
        this.subject = dashboardPage;
        this.data = list;
        this.widget = intRef;
        this.extra = intRef2;
        this.ref = allDecode;
        this.container = linearLayout;
    }

    /**
     * Kind 1: stores what is needed to redraw the vehicle list into the given LinearLayout.
     */
    public PageAction(LinearLayout linearLayout, MainScreen dashboardPage, runtime.Ref ref, LambdaAction lambdaAction, runtime.Ref meta, LabelUpdateTask labelUpdateTask, DialogActionTask dialogActionTask) {
        this.kind = 1;
        this.container = linearLayout;
        this.owner = dashboardPage;
        this.ref = ref;
        this.subject = lambdaAction;
        this.data = meta;
        this.widget = labelUpdateTask;
        this.extra = dialogActionTask;
    }

    /**
     * Kind 4: calib goes into ref and origin into container, and the default case passes them to
     * FlashResultTask in that order, ref first.
     */
    public PageAction(Ms41FlashPages mS41BasismapRecovery, AlertDialog spinning, Payload payload, UnitDescriptor unit, TuneBlob backups, runtime.Ref calib, runtime.Ref origin) {
        this.kind = 4;
        this.owner = mS41BasismapRecovery;
        this.widget = spinning;
        this.subject = payload;
        this.data = unit;
        this.extra = backups;
        this.ref = calib;
        this.container = origin;
    }

    /**
     * General form whose kind is chosen by the caller; cases 0 and 2 are reached only through it.
     */
    public PageAction(Object obj, Object obj2, Object obj3, KeyEvent.Callback callback, View view, LinearLayout linearLayout, runtime.Ref ref, int i) {
        this.kind = i;
        this.owner = obj;
        this.subject = obj2;
        this.data = obj3;
        this.widget = callback;
        this.extra = view;
        this.container = linearLayout;
        this.ref = ref;
    }

    // kind selects which of the bundled UI actions runs with the captured values
    @Override
    public final Object perform() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                AccessKey accessKey = (AccessKey) this.subject;
                PhoneInfo phoneInfo = (PhoneInfo) this.data;
                AlertDialog status = (AlertDialog) this.widget;
                TextView textView = (TextView) this.extra;
                LinearLayout keyRow = (LinearLayout) this.container;
                Set keys = MainActivity.sharedSet;
                // The dialog is handed to KeyDrawAction as the status to update after removal, so
                // a null here fails before any prompt is shown.
                kotlin.jvm.internal.Intrinsics.checkNotNull(status);
                KeyDrawAction onRemoved = new KeyDrawAction(status, keyRow, textView, mainActivity, accessKey, (q.n_2) this.ref);
                AlertDialog.Builder builderTitled = TextHelper.titledAlertBuilder(mainActivity, "Remove this phone?");
                String str = phoneInfo.model;
                // Falls back to "Phone " plus the id when the model is blank, e.g. model "" and id
                // "A1" gives "Phone A1 loses this key…". Removal runs only from the Remove
                // button's listener; Cancel just closes the dialog.
                builderTitled.setMessage((text.TextUtil.isBlank(str) ? "Phone ".concat(phoneInfo.id) : str) + " loses this key and its spot is freed. You can only remove one phone every 2 months.").setPositiveButton("Remove", new DialogClickListener3(mainActivity, accessKey, phoneInfo, onRemoved)).setNegativeButton("Cancel", null).show();
                return kotlin.Unit.INSTANCE;
            case 1:
                ViewGroup vehicles = (LinearLayout) this.container;
                MainScreen page = (MainScreen) this.owner;
                LambdaAction openMaintenance = (LambdaAction) this.subject;
                runtime.Ref meta = (runtime.Ref) this.data;
                LabelUpdateTask update = (LabelUpdateTask) this.widget;
                DialogActionTask resynch = (DialogActionTask) this.extra;
                // Clears the container first, so repeated calls rebuild the list rather than
                // append to it.
                vehicles.removeAllViews();
                LinkedHashMap loadPayload = VehicleStore.settingTypes;
                MainActivity activity = page.activity;
                ViewFactory ui = page.viewFactory;
                SharedPreferences prefs = activity.getPrefs();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
                // Vehicles and the active name are re-read from preferences on every call, so the
                // list reflects the latest save, load or delete.
                List vs = VehicleStore.loadVehicles(prefs);
                SharedPreferences prefs2 = activity.getPrefs();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs2, "<get-prefs>(...)");
                String active = VehicleStore.getActiveVehicleName(prefs2);
                // The empty-state hint is added in place of rows; the loop below then adds
                // nothing.
                if (vs.isEmpty()) {
                    vehicles.addView(ViewFactory.textViewDefault(ui, "No vehicles yet. Set everything up for one car, then save it here with a name.", 13.5f, ThemeColors.textSecondary, 8), ui.spacedParams(8));
                }
                Iterator it = vs.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    NamedJson nj = (NamedJson) it.next();
                    String name = nj.name;
                    boolean isActive = kotlin.jvm.internal.Intrinsics.areEqual(name, active);
                    // The same ClickTask serves both the row's long click and the Edit button, so
                    // both open the same vehicle actions.
                    ClickTask vehicleActions = new ClickTask(page, nj, this.ref, openMaintenance, meta, update, 8);
                    LinearLayout row = ui.column(0, 0);
                    row.addView(ui.textView(TextHelper.concatStrings(name, isActive ? "   \u2714 loaded" : ""), 15.5f, ThemeColors.textPrimary, true));
                    LinkedHashMap summarizePayload = VehicleStore.settingTypes;
                    JSONObject settings = nj.payload;
                    ArrayList specs = new ArrayList();
                    // A missing key reads as "OFF", so vehicles saved without a gearbox also skip
                    // the final-drive and tire entries below.
                    String storedGb = settings.optString("gearbox", "OFF");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(storedGb);
                    if (storedGb.length() > 0 && !storedGb.equals("OFF")) {
                        Object found = null;
                        Iterator it2 = GearboxProfiles.GEARBOX_PROFILES.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            Object next = it2.next();
                            if (kotlin.jvm.internal.Intrinsics.areEqual(((Gearbox) next).id, storedGb)) {
                                found = next;
                                break;
                            }
                        }
                        Gearbox gb = (Gearbox) found;
                        String gbName;
                        // The label is the ratio count, e.g. a profile with 6 ratios gives
                        // "6-speed". A stored id not found in GEARBOX_PROFILES gives "custom
                        // gears".
                        if (gb == null || (gbName = TextHelper.concatIntString(gb.ratios.length, "-speed")) == null) {
                            gbName = "custom gears";
                        }
                        specs.add(gbName);
                        String scanVal = settings.optString("finalDrive");
                        kotlin.jvm.internal.Intrinsics.checkNotNull(scanVal);
                        // Blank final-drive and tire strings are dropped rather than shown as
                        // empty segments.
                        String fd = text.TextUtil.isBlank(scanVal) ? null : scanVal;
                        if (fd != null) {
                            specs.add(fd);
                        }
                        String tire = settings.optString("tireSize");
                        kotlin.jvm.internal.Intrinsics.checkNotNull(tire);
                        String tire2 = text.TextUtil.isBlank(tire) ? null : tire;
                        if (tire2 != null) {
                            specs.add(tire2);
                        }
                    }
                    // Units are listed only when the key is present, so older payloads without
                    // them stay short.
                    if (settings.has("imperial")) {
                        specs.add(settings.optBoolean("imperial") ? "\u00b0F" : "\u00b0C");
                    }
                    if (settings.has("clBoost")) {
                        String bst = settings.optString("clBoost");
                        // Only "KPA" and "BAR" are mapped by name; any other stored value,
                        // including an empty one, is shown as psi.
                        specs.add(kotlin.jvm.internal.Intrinsics.areEqual(bst, "KPA") ? "kPa" : kotlin.jvm.internal.Intrinsics.areEqual(bst, "BAR") ? "bar" : "psi");
                    }
                    if (settings.has("redline")) {
                        specs.add("redline " + settings.optInt("redline"));
                    }
                    List list = DynoCar.engines;
                    // The dyno entry is added only when the stored dynoCar string parses; a null
                    // result leaves it out.
                    DynoCar dyno = FlashHelpers.parseVehicleConfig(settings.optString("dynoCar"));
                    if (dyno != null) {
                        specs.add("dyno: " + dyno.describe());
                    }
                    // Joins with a middle dot, e.g. "6-speed · 3.91 · °C · redline 7000". An empty
                    // list yields an empty string, which the next line turns into "Default
                    // settings".
                    String spec = collections.ListText.join(specs, " \u00b7 ", null, null, null, 62);
                    String summary = spec.length() == 0 ? "Default settings" : spec;
                    row.addView(ViewFactory.textViewDefault(ui, summary, 12.0f, ThemeColors.textSecondary, 8), ui.spacedParams(2));
                    row.setClickable(true);
                    // The content descriptions carry the vehicle name with a fixed prefix, so each
                    // row and Edit button can be told apart by name.
                    row.setContentDescription("vehicle:" + name);
                    // A plain tap loads the vehicle through openMaintenance; editing is reached by
                    // long press or by the Edit button.
                    row.setOnClickListener(new DialogClickListener(this.ref, openMaintenance, nj, 5));
                    row.setOnLongClickListener(new LongClickHandler(0, vehicleActions));
                    TextView editButton = ui.textView("Edit", 14.0f, ThemeColors.accentBlue, true);
                    editButton.setGravity(17);
                    editButton.setPadding(ui.dp(14), ui.dp(10), ui.dp(14), ui.dp(10));
                    editButton.setClickable(true);
                    editButton.setContentDescription("editVehicle:" + name);
                    // Masking with 16777215 (0xFFFFFF) keeps the accent's RGB and OR-ing 469762048
                    // (0x1C000000) sets alpha to 28 of 255, giving a faint tint of the same hue
                    // behind the text.
                    editButton.setBackground(ViewFactory.roundedDefault(ui, (ThemeColors.accentBlue & 16777215) | 469762048, 10, null, 12));
                    editButton.setOnClickListener(new ViewClickHandler(0, vehicleActions));
                    LinearLayout root = new LinearLayout(activity);
                    root.setOrientation(0);
                    root.setGravity(16);
                    // The active vehicle gets the green hue at alpha 40 (671088640 is 0x28000000)
                    // plus a green stroke. Other rows use the plain alternate surface with no
                    // stroke.
                    root.setBackground(ui.rounded(isActive ? (ThemeColors.okGreen & 16777215) | 671088640 : ThemeColors.surfaceAlt, 14, isActive ? Integer.valueOf(ThemeColors.okGreen) : null, 2));
                    root.setPadding(ui.dp(14), ui.dp(10), ui.dp(10), ui.dp(12));
                    // Width 0 with weight 1 lets the text column take all space the wrap-content
                    // Edit button leaves.
                    root.addView(row, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(-2, -2);
                    btnLp.leftMargin = ui.dp(8);
                    root.addView(editButton, btnLp);
                    vehicles.addView(root, ui.spacedParams(8));
                }
                View foot = ViewFactory.textViewDefault(ui, "Tap a vehicle to load it \u00b7 tap Edit to rename, delete or change its settings", 12.0f, ThemeColors.textSecondary, 8);
                // 8 is View.GONE, so the usage hint is hidden when there are no vehicles and the
                // empty-state text shows instead.
                foot.setVisibility(vs.isEmpty() ? 8 : 0);
                vehicles.addView(foot, ui.spacedParams(4));
                // The save button is always added last, so a first vehicle can be saved from the
                // empty state.
                vehicles.addView(ui.button("+ Save these settings as a vehicle", ThemeColors.okGreen, 48, new AdaptationFlags(this.ref, resynch, 9)), ui.spacedParams(12));
                return kotlin.Unit.INSTANCE;
            case 2:
                MainScreen cluster = (MainScreen) this.owner;
                UiTask refresher = (UiTask) this.subject;
                ClusterView clusterView = (ClusterView) this.data;
                TextFitLinearLayout primaryText = (TextFitLinearLayout) this.widget;
                TextFitLinearLayout secondaryText = (TextFitLinearLayout) this.extra;
                LinearLayout grid = (LinearLayout) this.container;
                // Without a cluster skin, the live refresher is stopped and the gauge editor opens
                // in a dialog. With a skin, editing switches on in place through setEditingMode.
                if (cluster.clusterSkin == null) {
                    cluster.handler.removeCallbacks(refresher);
                    LinearLayout body = cluster.viewFactory.column(20, 6);
                    MainScreen.fillClusterEditor(body, cluster, clusterView);
                    MainActivity host = cluster.activity;
                    AlertDialog.Builder clusterBuilder = new AlertDialog.Builder(host).setTitle("Cluster gauges");
                    ScrollView dialogScroll = new ScrollView(host);
                    dialogScroll.addView(body);
                    // Dismissing with Done only closes the dialog; nothing here reposts refresher.
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(clusterBuilder.setView(dialogScroll).setPositiveButton("Done", null).show(), "show(...)");
                } else {
                    MainScreen.setEditingMode(cluster, primaryText, secondaryText, grid, refresher, this.ref, true);
                }
                return kotlin.Unit.INSTANCE;
            case 3:
                FrameLayout buttonsContainer = (FrameLayout) this.owner;
                MainScreen dashboard = (MainScreen) this.subject;
                List currentButtons = (List) this.data;
                runtime.IntRef columnsCount = (runtime.IntRef) this.widget;
                runtime.IntRef rowsCount = (runtime.IntRef) this.extra;
                LinearLayout buttonContainer = (LinearLayout) this.container;
                int rootWidth = buttonsContainer.getWidth();
                // getWidth() is 0 before the container has been laid out, so the screen width is
                // used then. For example, an unmeasured view on a 1080-pixel-wide display lays out
                // buttons for 1080.
                int i = rootWidth > 0 ? rootWidth : dashboard.activity.getResources().getDisplayMetrics().widthPixels;
                MainScreen.updateButtonLayout(currentButtons, dashboard, columnsCount, rowsCount, this.ref, buttonContainer, i);
                return kotlin.Unit.INSTANCE;
            default:
                Ms41FlashPages flashPages = (Ms41FlashPages) this.owner;
                AlertDialog spin = (AlertDialog) this.widget;
                Payload payload = (Payload) this.subject;
                UnitDescriptor unitDescriptor = (UnitDescriptor) this.data;
                TuneBlob tuneBlob = (TuneBlob) this.extra;
                q.n_2 origin = (q.n_2) this.container;
                // The result handling is wrapped in FlashResultTask and run through runOnUiThread,
                // so views and the spinner are touched on the UI thread even when perform() runs
                // on another thread.
                flashPages.activity.runOnUiThread(new FlashResultTask(flashPages, spin, payload, unitDescriptor, tuneBlob, (q.n_2) this.ref, origin));
                return kotlin.Unit.INSTANCE;
        }
    }
}
