/*
 * Builds and shows a form dialog for the car the virtual dyno uses, working on one mutable
 * DynoCar. show() calls buildForm(), which empties the shared container and lays out every row
 * again from the car's current fields. Each control gets a listener object built with this dialog
 * and an int code, and refreshSummary() rewrites the two reused summary labels from the car's
 * weights. Weights are kept in pounds throughout; the imperial preference only decides whether
 * they are shown and entered as lb or as kg, at 0.45359237 kg per lb.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DialogClickListener2;
import app.tasks.FlashHelpers;
import app.tasks.ItemClickListener;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ChassisModel;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.EngineInfo;
import com.zalrelia.core.Mod;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog that sets up the car the virtual dyno uses: chassis, year, body, engine, drive,
 * weight mods, fuel, driver and an optional scale weight.
 */
public final class DynoCarDialog {
    public final MainActivity activity;
    public final ViewFactory ui;
    public final d.b_2 gearbox;           // gear setup from Live data setup, or null
    public final p.l_2 onSaveListener;
    /**
     * Read once in the constructor, so the display unit stays the same for the whole life of the
     * dialog.
     */
    public final boolean imperial;
    public final boolean editing;
    /**
     * Not final, and buildForm reads its fields on every call, so a rebuild shows whatever the car
     * holds at that moment.
     */
    public DynoCar car;

    /**
     * The root column. It is created once and emptied and refilled by each buildForm call.
     */
    public final LinearLayout container;
    /**
     * Both summary labels live as long as the dialog and are moved into each newly built summary
     * box. Their text is set only by refreshSummary.
     */
    public final TextView weightLabel;
    public final TextView summaryLabel;

    // ---- Edit an existing car, or pass null to set one up ----

    public DynoCarDialog(MainActivity activity, DynoCar existing,
            d.b_2 gearbox, p.l_2 onSave) {
        this.activity = activity;
        this.ui = activity.getUi();
        this.gearbox = gearbox;
        this.onSaveListener = onSave;
        // A missing "imperial" preference counts as true, so new users see pounds.
        this.imperial = activity.getPrefs().getBoolean("imperial", true);
        // With no car passed in, a new DynoCar is made from fixed defaults: chassis "E46", year
        // 2004, body "COUPE", and "FULL", which matches the first fuel key offered in buildForm.
        this.car = existing != null ? existing : new DynoCar(
                "E46", Integer.valueOf(2004), "COUPE", false, null, false,
                180.0, "FULL", e.z.a, null, null);
        // Only a car that was passed in can be removed.
        this.editing = existing != null;
        this.container = ui.column(20, 6);
        this.weightLabel = ui.label("", 15.0f, ThemeColors.textPrimary, true);
        this.summaryLabel = ViewFactory.label$default(ui, "", 12.0f, ThemeColors.textSecondary, 8);
    }

    public void show() {
        // The form is built before the builder takes the container, so the dialog opens with every
        // row in place.
        buildForm();

        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("Virtual dyno car")
                .setView(new ScrollView(activity) {{ addView(container); }})
                .setPositiveButton("Save", new BackupPromptClick(this, 0))
                .setNegativeButton("Cancel", null);
        if (editing) {
            b.setNeutralButton("Remove", new BackupPromptClick(this, 1));
        }
        b.show();
    }

    public void buildForm() {
        // Clearing first lets buildForm run again after the car changes without stacking duplicate
        // rows.
        container.removeAllViews();

        container.addView(ViewFactory.label$default(ui, "Optional. The virtual dyno works out horsepower from how fast "
                + "the car speeds up, so it needs to know what the car weighs. Build the car from "
                + "its parts, or enter a scale weight.", 12.5f, ThemeColors.textSecondary, 8));

        // ---- The car ----

        TextView carHdr = ViewFactory.sectionHeader(ui, "The car");
        carHdr.setPadding(0, ui.dp(12), 0, 0);
        container.addView(carHdr);

        // Looked up once and used for the chassis, year and body rows and for the check that
        // decides whether the drive row is shown.
        ChassisModel chassis = car.findChassis();

        // Each PageActions gets this dialog and a distinct code: 5 for chassis, 0 and 1 for
        // Regular or M, 2 for engine, 3 and 4 for drive, and 6 for adding a mod.
        container.addView(buildRow("Chassis", chassis.title, null,
                new PageActions(this, 5)));
        container.addView(buildRow("Year",
                car.year != null ? String.valueOf(car.year) : "Not set", null,
                new ChassisAction(chassis, this)));
        container.addView(buildRow("Body",
                (car.hasMVariant() ? "///M " : "") + car.findBodyVariant().name, null,
                new ChassisAction(this, chassis)));
        // Regular or M version of this body.
        if (car.findBodyVariant().mVersion != null) {
            TextFitLinearLayout msRow = ui.row();
            msRow.addView(ui.option("Regular", !car.mSeries, ThemeColors.accentBlue, 1.0f,
                    new PageActions(this, 0)));
            msRow.addView(ui.option("///M version", car.mSeries, ThemeColors.alertRed, 1.0f,
                    new PageActions(this, 1)));
            container.addView(msRow, ui.topMargin(8));
        }
        List engines = DynoCar.engines;
        // findModel can return null. The row then falls back to the raw engine string from
        // resolveEngine() and shows no note.
        EngineInfo engModel = FlashHelpers.findModel(car.resolveEngine());
        String engName = engModel != null ? engModel.name : car.resolveEngine();
        // The note line is added only for a non-empty hpNote.
        String engNote = engModel != null && engModel.hpNote != null && engModel.hpNote.length() > 0
                ? engModel.hpNote : null;
        container.addView(buildRow("Engine", engName, engNote,
                new PageActions(this, 2)));

        // Rear-wheel drive or AWD.
        if (!chassis.enabled) {
            // Built only when chassis.enabled is false, and the selected option follows car.awd.
            TextFitLinearLayout driveRow = ui.row();
            driveRow.addView(ui.option("Rear-wheel drive", !car.awd,
                    ThemeColors.accentBlue, 1.0f, new PageActions(this, 3)));
            driveRow.addView(ui.option("AWD (xi)", car.awd,
                    ThemeColors.accentBlue, 1.0f, new PageActions(this, 4)));
            container.addView(driveRow, ui.topMargin(8));
        }

        // With no gearbox, the line becomes a prompt in caution amber instead of the secondary
        // text colour.
        String gearLine = gearbox != null
                ? "Gearbox: " + gearbox.a + " (from your gear setup in Live data setup)"
                : "Gearbox: pick it under Gear in Live data setup. The dyno needs it for the "
                        + "gear ratios too.";
        container.addView(ViewFactory.label$default(ui, gearLine, 12.5f,
                gearbox != null ? ThemeColors.textSecondary : ThemeColors.cautionAmber, 8),
                ui.topMargin(8));

        // ---- Weight and mods ----

        TextView modsHdr = ViewFactory.sectionHeader(ui, "Weight and mods");
        modsHdr.setPadding(0, ui.dp(14), 0, 0);
        container.addView(modsHdr);
        container.addView(ViewFactory.label$default(ui, "Anything that changes what the car weighs: a "
                + "passenger, a turbo kit, a gutted interior... Each one is a starting number "
                + "you can change.", 12.0f, ThemeColors.textSecondary, 8));

        for (int i = 0; i < car.mods.size(); i++) {
            // Copied into a final local so each row's listeners keep their own position in
            // car.mods.
            final int index = i;
            Mod mod = car.mods.get(i);

            TextFitLinearLayout row = ui.row();
            row.setBackground(ViewFactory.background$default(
                    ui, ThemeColors.surfaceAlt, 12, null, 12));
            row.setPadding(ui.dp(14), ui.dp(6), ui.dp(4), ui.dp(6));

            row.addView(ui.label(mod.name, 14.5f, ThemeColors.textPrimary, true),
                    ui.weighted(1.0f, 0));

            // Tap the number to change it.
            double val = mod.lb;
            // Zero and above get "+" and amber. Negative values get U+2212 and green, with the
            // magnitude formatted. For example, -40 lb in imperial shows as "−40 lb" in green, and
            // 0 shows as "+0 lb".
            TextView wt = ui.label((val >= 0 ? "+" : "\u2212")
                    + formatWeight(Math.abs(val)), 14.5f,
                    val >= 0 ? ThemeColors.cautionAmber
                            : ThemeColors.okGreen, true);
            wt.setPadding(ui.dp(8), ui.dp(8), ui.dp(8), ui.dp(8));
            wt.setClickable(true);
            // Tapping the number passes this row's index and Mod to DialogClickListener2. The ✕
            // below passes the same index to ItemClickListener with code 1.
            wt.setOnClickListener(new DialogClickListener2(this, index, mod));
            row.addView(wt);

            TextView rm = ui.label("\u2715", 16.0f, ThemeColors.textSecondary, true);
            rm.setPadding(ui.dp(12), ui.dp(8), ui.dp(12), ui.dp(8));
            rm.setContentDescription("Remove " + mod.name);
            rm.setClickable(true);
            rm.setOnClickListener(new ItemClickListener(this, index, 1));
            row.addView(rm);

            container.addView(row, ui.topMargin(6));
        }

        View addBtn = ui.button("+ Add weight or a mod", ThemeColors.accentBlue,
                new PageActions(this, 6));
        addBtn.setLayoutParams(ui.topMargin(8));
        container.addView(addBtn);

        TextView fuelHdr = ViewFactory.label$default(ui, "Fuel in the tank", 12.5f,
                ThemeColors.textSecondary, 8);
        fuelHdr.setPadding(0, ui.dp(12), 0, ui.dp(2));
        container.addView(fuelHdr);
        TextFitLinearLayout fuelRow = ui.row();
        // In each pair, the first value is the key stored in car.fuel and compared here, and the
        // second is the button text. The option whose key equals car.fuel is shown as selected.
        for (d.b_2 f : (List<d.b_2>) e.o.n0(new d.b_2[]{
                new d.b_2("FULL", "Full"),
                new d.b_2("3/4", "\u00be"),
                new d.b_2("HALF", "\u00bd"),
                new d.b_2("1/4", "\u00bc"),
                new d.b_2("EMPTY", "Low")})) {
            String key = (String) f.a;
            fuelRow.addView(ui.option((String) f.b,
                    car.fuel.equals(key), ThemeColors.cautionAmber, 1.0f,
                    new AdaptationFlags(this, key, 1)));
        }
        container.addView(fuelRow);

        String unit = imperial ? "lb" : "kg";
        TextView driverHdr = ViewFactory.label$default(ui, "Driver (" + unit + ")", 12.5f,
                ThemeColors.textSecondary, 8);
        driverHdr.setPadding(0, ui.dp(12), 0, ui.dp(2));
        container.addView(driverHdr);
        // The stored value is converted for metric users and rounded to whole units by %.0f. For
        // example, 180 lb becomes 81.65 kg, which shows as "82".
        EditText driver = ui.numberField(
                imperial ? "180" : "82",
                String.format(Locale.US, "%.0f",
                        Double.valueOf(imperial ? car.driverLb
                                : car.driverLb * 0.45359237)),
                true);
        // ValueInputHandler code 1 handles driver text and code 2 handles scale text.
        driver.addTextChangedListener(new TextWatcherAdapter(
                0,
                new ValueInputHandler(this, 1)));
        container.addView(driver);

        // ---- A real weight, if you have one ----

        TextView scaleHdr = ViewFactory.sectionHeader(ui, "Know the real weight?");
        scaleHdr.setPadding(0, ui.dp(14), 0, 0);
        container.addView(scaleHdr);
        // A non-null scaleLb means the scale weight is in use. The scale field is then visible;
        // otherwise it is GONE and takes no space.
        boolean usingScale = car.scaleLb != null;
        CompoundButton useScale = ui.toggle(ThemeColors.accentBlue,
                "Use my scale weight instead", usingScale);
        EditText scale = ui.numberField(
                "Car on the scale, no driver (" + unit + ")",
                car.scaleLb == null ? "" : String.format(Locale.US, "%.0f",
                        Double.valueOf(imperial ? car.scaleLb
                                : car.scaleLb * 0.45359237)),
                true);
        scale.setVisibility(usingScale ? View.VISIBLE : View.GONE);
        useScale.setOnCheckedChangeListener(new ToggleListener2(scale, this, 1));
        scale.addTextChangedListener(new TextWatcherAdapter(
                0,
                new ValueInputHandler(this, 2)));
        container.addView(useScale);
        container.addView(scale);
        container.addView(ViewFactory.label$default(ui, "A scale weight is the most accurate. Mods are already on the "
                + "scale, so only the driver and a passenger get added to it.",
                12.0f, ThemeColors.textSecondary, 8));

        // ---- What the dyno is now using, in plain words ----

        LinearLayout summary = ui.column(0, 0);
        summary.setBackground(ViewFactory.background$default(
                ui, ThemeColors.surfaceAlt, 14, null, 12));
        summary.setPadding(ui.dp(14), ui.dp(10), ui.dp(14), ui.dp(12));
        summary.addView(ViewFactory.label$default(ui, "Dyno weight", 11.5f, ThemeColors.textSecondary, 8));

        // The two summary labels are reused across rebuilds, so detach them from the old layout first.
        ViewParent wp = weightLabel.getParent();
        // A View can have only one parent, and addView throws IllegalStateException if the label
        // is still attached to the summary box from the previous build.
        if (wp instanceof ViewGroup) ((ViewGroup) wp).removeView(weightLabel);
        summary.addView(weightLabel, ui.topMargin(2));

        ViewParent sp = summaryLabel.getParent();
        if (sp instanceof ViewGroup) ((ViewGroup) sp).removeView(summaryLabel);
        summary.addView(summaryLabel, ui.topMargin(2));

        container.addView(summary, ui.topMargin(14));
        // Called last so the reattached labels show the weights for the car as it now stands.
        refreshSummary();
    }

    public void refreshSummary() {
        // Manual is true only when a gearbox exists and its b value is true. The same flag is
        // passed to totalWeight and baseWeight, so the headline and the breakdown agree.
        boolean man = gearbox != null && (Boolean) gearbox.b;
        weightLabel.setText(formatWeight(car.totalWeight(man)));
        String line;
        if (car.scaleLb != null) {
            // Scale mode lists the scale weight, the driver and the summed PASSENGER mods. For
            // example, scale 3,200, driver 180 and two passengers of 150 give "Scale 3,200 lb +
            // driver 180 lb + passenger 300 lb".
            StringBuilder sb = new StringBuilder("Scale ")
                    .append(formatWeight(car.scaleLb.doubleValue()))
                    .append(" + driver ").append(formatWeight(car.driverLb));
            // Passengers are mods; their weight is listed separately.
            double pax = 0;
            boolean hasPassenger = false;
            for (Mod mod : car.mods) {
                if ("PASSENGER".equals(mod.id)) {
                    hasPassenger = true;
                    pax += mod.lb;
                }
            }
            if (hasPassenger) sb.append(" + passenger ").append(formatWeight(pax));
            line = sb.toString();
        } else {
            // Without a scale weight, the line is the car's description, its base weight and the
            // driver.
            line = car.describe() + ": car "
                    + formatWeight(car.baseWeight(man))
                    + " + driver " + formatWeight(car.driverLb);
        }
        summaryLabel.setText(line);
    }

    /**
     * Builds a tappable card with a "tap to change" caption, the value followed by a chevron, and
     * an optional note. The whole card forwards taps to action through ActionClickListener2 code
     * 0.
     */
    public LinearLayout buildRow(String label, String value,
            String note, p.a_2 action) {
        LinearLayout box = ui.column(0, 0);
        box.setBackground(ViewFactory.background$default(
                ui, ThemeColors.surfaceAlt, 14, null, 12));
        box.setPadding(ui.dp(14), ui.dp(9), ui.dp(14), ui.dp(11));
        box.addView(ViewFactory.label$default(ui, label + "  \u00b7  tap to change", 11.5f, ThemeColors.textSecondary, 8));
        box.addView(ui.label(value + "  \u203a", 15.5f, ThemeColors.textPrimary, true),
                ui.topMargin(2));
        if (note != null)
            box.addView(ViewFactory.label$default(ui, note, 12.0f, ThemeColors.textSecondary, 8), ui.topMargin(2));
        box.setClickable(true);
        box.setOnClickListener(new ActionClickListener2(0, action));
        // Layout params are set on the card itself, so callers can addView it without passing
        // margins.
        box.setLayoutParams(ui.topMargin(8));
        return box;
    }

    public void showChoices(String title, ArrayList<String> items, p.l_2 onPick) {
        // The list is converted to an array because setItems takes CharSequence[]. The picked item
        // goes through DialogActionListener2 with onPick and code 1.
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems((CharSequence[]) items.toArray(new String[0]),
                        new DialogActionListener2(onPick, this, 1))
                .setNegativeButton("Cancel", null).show();
    }

    public void showModDialog(int index, Mod existing) {
        ViewGroup box = ui.column(20, 6);
        // The name field is always created, because the show listener needs it, but it is only
        // added to the layout for "CUSTOM" mods.
        EditText nameField = ViewFactory.input$default(
                ui, "What is it (e.g. Aero kit)", existing.name, 4);
        if (existing.id.equals("CUSTOM")) box.addView(nameField);

        String u = imperial ? "lb" : "kg";
        TextView nameHdr = ViewFactory.label$default(ui, "Weight it adds (" + u + "). Put a minus in front if it takes weight off, like -40.",
                12.5f, ThemeColors.textSecondary, 8);
        nameHdr.setPadding(0, ui.dp(8), 0, ui.dp(2));
        box.addView(nameHdr);

        String posHint = imperial ? "e.g. 60 or -40" : "e.g. 27 or -18";
        // A weight of 0 leaves the field empty so the hint shows. Any other value is converted to
        // kg for metric users and rounded to a whole number.
        EditText field = ViewFactory.input$default(ui, posHint,
                existing.lb == 0 ? "" : String.format(Locale.US, "%.0f",
                        Double.valueOf(imperial ? existing.lb : existing.lb * 0.45359237)),
                4);
        // The signed flag lets users type a leading minus for weight that comes off.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        box.addView(field);

        AlertDialog d = new AlertDialog.Builder(activity)
                .setTitle(existing.id.equals("CUSTOM") && index < 0
                        ? "Add a mod" : existing.name)
                .setView(box)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();
        // OK gets no listener above. AlertDialog buttons can only be fetched after the dialog is
        // shown, so InputDialogShowListener receives the dialog, both fields, the mod and its
        // index at that point.
        d.setOnShowListener(new InputDialogShowListener(index, d, nameField, field, existing, this));
        d.show();
    }

    /**
     * Takes pounds every time. %,.0f adds thousands separators and drops decimals, so 3,300 lb
     * shows as "3,300 lb", or as "1,497 kg" when metric.
     */
    public String formatWeight(double lb) {
        if (imperial)
            return String.format(Locale.US, "%,.0f lb", Double.valueOf(lb));
        return String.format(Locale.US, "%,.0f kg", Double.valueOf(lb * 0.45359237));
    }

}
