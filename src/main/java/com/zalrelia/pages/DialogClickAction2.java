/*
 * Carries out one of eleven dialog-button actions, chosen by actionId, using four untyped slots
 * that each branch casts to the types it expects. The actions open a dyno car dialog, save
 * log-naming preferences, apply skin preset columns, delete a saved vehicle, commit a map edit,
 * put a tuning module back to the file's values, confirm or start a flash, export a tune, and save
 * a parsed tune under a typed name. Callers must place objects in the slots in the order their
 * branch casts them, or the click throws ClassCastException. Several branches change shared static
 * state such as MainActivity.busy and the TuneUtil tune fields.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tasks.ActionRunnable3;
import app.tasks.ClickTask;
import app.tasks.DialogClickListener;
import app.tasks.FunctionAdapter;
import app.tasks.MultiLambda;
import app.tasks.StorageManager;
import app.tasks.TextHelper;
import app.tasks.ValueTask;

import collections.ArraysKt;
import collections.CollectionUtils;
import collections.Collections2;
import collections.EmptyList;
import collections.MutableCollections;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.Candidate;
import com.zalrelia.core.CellWhere;
import com.zalrelia.core.ChannelEntry;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.Payload;
import com.zalrelia.core.DmeSession;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.MapResult;
import com.zalrelia.core.ModChecker;
import com.zalrelia.core.ModChoice;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.NamedChoice;
import com.zalrelia.core.NamedJson;
import com.zalrelia.core.Cell;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayout$Preset;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.TuneHeader;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.VehicleStore;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.ThemeColors;

import functions.Action;
import functions.Function2;

import internal.BooleanHolder;
import kotlin.jvm.internal.Intrinsics;
import internal.Ref;
import internal.ValueHolder;

import io.FileIo;

import pairs.Pair;

import ranges.IntProgression2;

import text.PathUtils;
import text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A listener holds one fixed action; the dialog and button id passed to onClick never change which
 * branch runs.
 */
public final class DialogClickAction2 implements DialogInterface.OnClickListener {
	/**
	 * Values 0 to 10 pick a case; any other value runs the default branch, which saves a tune.
	 */
	public final int actionId;
	/**
	 * The meaning of target, source, payload and extra depends on actionId, for example in case 4
	 * they are the edit entry, the editor, the new bytes and a follow-up action.
	 */
	public final Object target;
	public final Object source;
	public final Object payload;
	public final Object extra;

	/**
	 * actionId comes last in the argument list, after the four slot values, which are stored as
	 * given.
	 */
	public DialogClickAction2(final Object target, final Object source, final Object payload, final Object extra, final int actionId) {
		this.actionId = actionId;
		this.target = target;
		this.source = source;
		this.payload = payload;
		this.extra = extra;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		int action = this.actionId;
		// Case 7 reassigns this to " (recovery)" for its log line, and the default branch uses it
		// as the message when an exception has none.
		String emptyString = "";
		switch (action) {
case 0:
{
		DynoHelper this_ = (DynoHelper)this.target;
		d.b_2 car = (d.b_2)this.source;
		p.Function2 onYes = (p.Function2)this.payload;
		VehicleSetup cfg = (VehicleSetup)this.extra;
		// The activity is taken from the helper's context, so that context must be a MainActivity;
		// the MultiLambda with tag 10 carries the helper, the callback and the setup into the
		// dialog.
		new DynoCarDialog(((MainActivity)this_.context), null, car, new MultiLambda(this_, onYes, cfg, 10)).show();
		break;
}
case 1:
{
		EditText name = (EditText)this.target;
		MainScreen mainScreen = (MainScreen)this.source;
		q.n_2 fmt = (q.n_2)this.payload;
		q.j_2 resetCount = (q.j_2)this.extra;
		String trimmed = TextHelper.trimmedText(name);
		// A blank or whitespace-only name falls back to the fixed default base, so the stored base
		// is never empty.
		if (trimmed.length() == 0) {
			trimmed = "Examplecorp log";
		}
		mainScreen.activity.getPrefs().edit().putString("logBase", trimmed).putString("logFormat", (String)fmt.b).apply();
		// The counter key is per base name, so clearing it restarts numbering only for this base
		// and leaves other bases' counters alone.
		if (resetCount.a) {
			mainScreen.activity.getPrefs().edit().remove("logNum_" .concat(trimmed)).apply();
		}
		mainScreen.refreshLogBar();
		mainScreen.refreshLayout();
		break;
}
case 2:
{
		MainScreen this_ = (MainScreen)this.target;
		HashSet ok = (HashSet)this.source;
		Skin skin = (Skin)this.payload;
		Ref preset = (Ref)this.extra;
		DynoHelper skinConfig = this_.skinConfig;
		// With no skin helper or no selected indices, nothing is rebuilt and the skin is not
		// applied either.
		if (skinConfig != null && !ok.isEmpty()) {
			// Indices are handled in ascending order, so a negative index (the LCD row) is
			// processed before any column.
			Iterator iterator = Collections2.sortedValues(ok).iterator();
			while (iterator.hasNext()) {
				int index = ((Number)iterator.next()).intValue();
				Object aliases = SkinLayoutKt.aliases;
				SkinLayout$Preset p = (SkinLayout$Preset)preset.b;
				FunctionAdapter keyHas = new FunctionAdapter(1, this_, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 3);
				// The helper's state list holds the LCD channel entries and its context list holds
				// the column candidates; both are edited in place.
				ArrayList lcd = (ArrayList)skinConfig.state;
				ArrayList cols = (ArrayList)skinConfig.context;
				Intrinsics.checkNotNullParameter(p, "p");
				if (index < 0) {
					// a negative index rebuilds the LCD row
					lcd.clear();
					Iterator it = ((List<String>)SkinLayoutKt.lcdKeys(p)).iterator();
					while (it.hasNext()) {
						String key = (String)it.next();
						// A key with no available channel adds no entry, so the LCD row can end up
						// shorter than the preset's key list.
						String chosen = SkinLayoutKt.firstAvailable(key, keyHas);
						if (chosen == null) {
							continue;
						}
						lcd.add(new ChannelEntry(skinConfig.nextChannelName("f", EmptyList.INSTANCE), chosen));
					}
				} else {
					List columns = SkinLayoutKt.presetColumns(p);
					// An index that yields no preset column is skipped.
					NamedChoice column = (NamedChoice)Collections2.getAt(columns, index);
					if (column != null) {
						Candidate col = SkinLayoutKt.buildColumn(skinConfig, column, keyHas);
						if (col != null) {
							// A column whose note matches the preset column's name is replaced in
							// place, so re-applying a preset never duplicates a column.
							int replaceAt = -1;
							Iterator it2 = cols.iterator();
							int i = 0;
							while (true) {
								if (!it2.hasNext()) {
									break;
								}
								if (Intrinsics.areEqual(((Candidate)it2.next()).note, column.name)) {
									replaceAt = i;
									break;
								}
								i++;
							}
							if (replaceAt >= 0) {
								cols.set(replaceAt, col);
							} else {
								// filled records whether any existing column carries a note, that
								// is, whether any column came from a preset.
								boolean filled = false;
								Iterator it3 = cols.iterator();
								while (true) {
									if (!it3.hasNext()) {
										break;
									}
									if (((Candidate)it3.next()).note != null) {
										filled = true;
										break;
									}
								}
								// When no column came from a preset and the counts match, the new
								// column overwrites the same position. Once seven columns exist,
								// further new columns are dropped.
								if (!filled && cols.size() == columns.size()) {
									cols.set(index, col);
								} else if (cols.size() >= 7) {
									// seven columns at most
									continue;
								} else {
									// The new column goes before the first existing column whose
									// preset position is after index. With preset A,B,C,D,
									// existing A,D and index 2, A sits at 0 and D at 3, so
									// insertAt is 1 and the result is A,C,D.
									Integer insertAt = null;
									Iterator it4 = cols.iterator();
									int i2 = 0;
									while (true) {
										if (!it4.hasNext()) {
											break;
										}
										Candidate other = (Candidate)it4.next();
										Intrinsics.checkNotNullParameter(other, "c");
										Iterator it5 = columns.iterator();
										int groupIndex = 0;
										while (true) {
											if (!it5.hasNext()) {
												groupIndex = -1;
												break;
											}
											if (((NamedChoice)it5.next()).name.equals(other.note)) {
												break;
											}
											groupIndex++;
										}
										if (groupIndex >= 0 && groupIndex > index) {
											insertAt = i2;
											break;
										}
										i2++;
									}
									if (insertAt != null) {
										cols.add(insertAt.intValue(), col);
									} else {
										// If no later preset column is found, the column is
										// appended at index, capped at the current size.
										cols.add(Math.min(index, cols.size()), col);
									}
								}
							}
						}
					}
				}
			}
			this_.cache.clear();
			int appliedCols = ok.size();
			Object aliases2 = SkinLayoutKt.aliases;
			SkinLayout$Preset p2 = (SkinLayout$Preset)preset.b;
			FunctionAdapter hasCheck = new FunctionAdapter(1, this_, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 4);
			FunctionAdapter nameAt = new FunctionAdapter(1, this_, MainScreen.class, "skinName", "skinName(Ljava/lang/String;)Ljava/lang/String;", 5);
			// The preset is recorded only when every described entry was selected. With five
			// described entries and three selected, null is passed and the skin is applied without
			// a preset.
			this_.applySkin(skin, appliedCols == SkinLayoutKt.describePreset(p2, hasCheck, nameAt).size() ? (SkinLayout$Preset)preset.b : null);
		}
		break;
}
case 3:
{
		MainScreen this_ = (MainScreen)this.target;
		NamedJson snap = (NamedJson)this.source;
		q.n_2 reRender = (q.n_2)this.payload;
		LabelUpdateTask refreshList = (LabelUpdateTask)this.extra;
		LinkedHashMap settingTypes = VehicleStore.settingTypes;
		SharedPreferences p3 = this_.activity.getPrefs();
		Intrinsics.checkNotNullExpressionValue(p3, "<get-prefs>(...)");
		String name2 = snap.name;
		Intrinsics.checkNotNullParameter(name2, "name");
		// The active name is read before rewriting so the deletion can tell whether it removed the
		// active vehicle.
		String wasActive = VehicleStore.getActiveVehicleName(p3);
		Iterable saved = VehicleStore.loadVehicles(p3);
		ArrayList kept = new ArrayList();
		// Every saved entry whose name matches is dropped, not only the first.
		for (Object e : saved) {
			if (!PathUtils.sameName(((NamedJson)e).name, name2)) {
				kept.add(e);
			}
		}
		// If the deleted vehicle was active, no vehicle stays active; otherwise the previous
		// active name is kept.
		VehicleStore.writeVehicles(p3, kept, PathUtils.sameName(wasActive, name2) ? null : wasActive);
		Object rerender = reRender.b;
		// The render action must be set before this click; if it is not, an uninitialized-property
		// exception is thrown and the list is not refreshed.
		if (rerender == null) {
			Intrinsics.throwUninitializedPropertyAccessException("render");
			throw null;
		}
		((Action)rerender).run();
		refreshList.run();
		break;
}
case 4:
{
		EditEntry entry = (EditEntry)this.target;
		MapEditor mapEditor = (MapEditor)this.source;
		byte[] after = (byte[])this.payload;
		Action after2 = (Action)this.extra;
		MapEditor.commitEdit(entry, mapEditor, after, after2);
		break;
}
case 5:
{
		ModuleDefinition m = (ModuleDefinition)this.target;
		DataSource df = (DataSource)this.source;
		XdfFile xdf = (XdfFile)this.payload;
		TuningModulesPanel this_ = (TuningModulesPanel)this.extra;
		ModChecker modChecker = ModChecker.instance;
		// edits starts empty and is swapped for the partner-switch list only for sliders; it is
		// reapplied after the revert.
		List edits = EmptyList.INSTANCE;
		Intrinsics.checkNotNullParameter(m, "m");
		Object allEdits = m.edits;
		ModSlider slider = m.slider;
		Intrinsics.checkNotNullParameter(xdf, "xdf");
		String type = m.type;
		Iterable extraPlans;
		// Non-slider modules get an empty list as extra plans unless absolute cells later replace
		// it.
		if (!type.equals("slider")) {
			extraPlans = edits;
		} else {
			Iterable sliderEdits;
			if (slider != null) {
				sliderEdits = slider.targets;
			} else {
				sliderEdits = edits;
			}
			ArrayList knownNames = new ArrayList(CollectionUtils.toArrayList(sliderEdits));
			Iterator it5 = sliderEdits.iterator();
			while (it5.hasNext()) {
				knownNames.add(((Cell)it5.next()).title);
			}
			// The set holds the titles of the slider's target cells.
			Set sliderNames = Collections2.toHashSet(knownNames);

			// active switches that share a cell with this slider
			Iterable allSwitches = ModChecker.modsByName.values();
			Intrinsics.checkNotNullExpressionValue(allSwitches, "<get-values>(...)");
			ArrayList switchEdits = new ArrayList();
			Iterator it6 = allSwitches.iterator();
			next:
			while (it6.hasNext()) {
				Object item = it6.next();
				ModuleDefinition sw = (ModuleDefinition)item;
				if (sw.type.equals("switch")) {
					Object swEdits = sw.edits;
					if (!((Collection)swEdits).isEmpty()) {
						Iterator it7 = ((Iterable)swEdits).iterator();
						while (it7.hasNext()) {
							Cell e2 = (Cell)it7.next();
							// A switch matches when one of its cells keeps a gap to or from a
							// slider cell; after the first such cell the loop moves to the next
							// switch, so each active switch is added at most once.
							if (e2.keepGapTo != null && (sliderNames.contains(e2.title) || sliderNames.contains(e2.keepGapTo))) {
								if (modChecker.isSwitchActive(df, xdf, sw.id)) {
									switchEdits.add(item);
								}
								continue next;
							}
						}
					}
				}
			}
			extraPlans = edits;
			ArrayList partnerEdits = new ArrayList();
			edits = partnerEdits;
			int i4 = 0;
			int size2 = switchEdits.size();
			while (i4 < size2) {
				Object item = switchEdits.get(i4);
				i4++;
				Object swEdits = ((ModuleDefinition)item).edits;
				// Only the partner's cells for this ECU side that keep a gap are gathered for
				// reapplying after the revert.
				ArrayList sideEdits = ModChecker.selectForSide(ModChecker.getEcuName(df), (List)swEdits);
				ArrayList tmp = new ArrayList();
				int size4 = sideEdits.size();
				int i6 = 0;
				while (i6 < size4) {
					Object e3 = sideEdits.get(i6);
					i6++;
					if (((Cell)e3).keepGapTo != null) {
						tmp.add(e3);
					}
				}
				MutableCollections.addAllTo(tmp, partnerEdits);
			}
		}
		List plans;
		if (type.equals("slider")) {
			Iterable sliderEdits2;
			if (slider != null) {
				sliderEdits2 = slider.targets;
			} else {
				sliderEdits2 = extraPlans;
			}
			// A slider-type module with no slider throws here.
			Intrinsics.checkNotNull(slider);
			// slider ends and one step inside each end
			Iterable dummies = ArraysKt.asList(new Double[] {slider.min, slider.max, slider.min + slider.step, slider.max - slider.step});
			ArrayList dummyPlans = new ArrayList(CollectionUtils.toArrayList(dummies));
			plans = dummyPlans;
			Iterator it9 = dummies.iterator();
			while (it9.hasNext()) {
				double v = ((Number)it9.next()).doubleValue();
				ArrayList dummyEdits = new ArrayList(CollectionUtils.toArrayList(sliderEdits2));
				Iterator it111 = sliderEdits2.iterator();
				while (it111.hasNext()) {
					Cell e4 = (Cell)it111.next();
					double rawDummy;
					// Absolute cells take the probe value directly; relative cells take the raw
					// slider value plus the cell's computed delta.
					if (ModChecker.isAbsolute(e4)) {
						rawDummy = v;
					} else {
						double targetRaw = slider.toRaw(v);
						rawDummy = ModChecker.computeDelta(df, e4, xdf) + targetRaw;
					}
					dummyEdits.add(ModChecker.attachSlider(Cell.copyWith(e4, Double.valueOf(rawDummy), null, null, null, null, 67108855), slider));
				}
				dummyPlans.add(dummyEdits);
			}
		} else if (type.equals("choice")) {
			Object choices = m.choices;
			ArrayList directs = new ArrayList(CollectionUtils.toArrayList((Iterable)choices));
			plans = directs;
			Iterator it112 = ((Iterable)choices).iterator();
			while (it112.hasNext()) {
				// A choice module gets one plan per choice, each made of that choice's edits.
				directs.add(((ModChoice)it112.next()).edits);
			}
		} else {
			// Any other type, including a switch, gets a single plan of all its edits.
			plans = TuneUtil.singleList(allEdits);
		}
		ArrayList flat = new ArrayList();
		Iterator it356 = plans.iterator();
		while (it356.hasNext()) {
			MutableCollections.addAllTo((Iterable)it356.next(), flat);
		}

		// absolute edits, one per cell
		ArrayList absolute = new ArrayList();
		int i7 = 0;
		int size6 = flat.size();
		while (i7 < size6) {
			Object e5 = flat.get(i7);
			i7++;
			if (ModChecker.isAbsolute((Cell)e5)) {
				absolute.add(e5);
			}
		}
		HashSet seen = new HashSet();
		ArrayList telltales = new ArrayList();
		int i8 = 0;
		int size7 = absolute.size();
		while (i8 < size7) {
			Object e6 = absolute.get(i8);
			i8++;
			Cell edit = (Cell)e6;
			String name = edit.title;
			CellWhere where = edit.where;
			// Absolute cells are deduplicated by title and location; the first occurrence is kept.
			if (seen.add(new Pair(name, where))) {
				telltales.add(e6);
			}
		}

		if (!telltales.isEmpty()) {
			// Each distinct absolute cell is written with a very large positive and then negative
			// value in two packs, which replace the extra plans.
			Iterable vals = ArraysKt.asList(new Double[] {1.0E12, -1.0E12});
			ArrayList packs = new ArrayList(CollectionUtils.toArrayList(vals));
			Iterator it35 = vals.iterator();
			while (it35.hasNext()) {
				double huge = ((Number)it35.next()).doubleValue();
				ArrayList out = new ArrayList(CollectionUtils.toArrayList(telltales));
				int i9 = 0;
				int size8 = telltales.size();
				while (i9 < size8) {
					Object t3 = telltales.get(i9);
					i9++;
					out.add(Cell.copyWith((Cell)t3, Double.valueOf(huge), null, null, null, null, 67108853));
				}
				packs.add(out);
			}
			extraPlans = packs;
		}
		HashMap outDiff = new HashMap();
		// Each plan is paired with each extra plan, and the diff map of every pairing is
		// collected.
		ArrayList cells = Collections2.cartesian(plans, extraPlans);
		int i5 = 0;
		int size3 = cells.size();
		while (i5 < size3) {
			Object plan2 = cells.get(i5);
			i5++;
			for (Map.Entry e7 : (Set<Map.Entry>)modChecker.buildDiffMap((List)plan2, df, xdf, null).entrySet()) {
				int addr = ((Number)e7.getKey()).intValue();
				int newVal = ((Number)e7.getValue()).intValue();
				Integer key = addr;
				Integer prev = (Integer)outDiff.get(addr);
				// Values for one address are OR-merged across all pairings, so 0x0F from one and
				// 0xF0 from another give 0xFF.
				outDiff.put(key, newVal | (prev != null ? prev.intValue() : 0));
			}
		}
		DataSource linked = modChecker.applyLinkedMod(m, df, xdf);
		byte[] linkedBytes = linked != null ? linked.getBytes() : null;
		// The merged diffs are written against the linked module's bytes when applyLinkedMod
		// returns a source, else against a snapshot of df.
		ModChecker.writeDiffs(outDiff, df, linkedBytes != null ? linkedBytes : df.snapshot());
		if (!edits.isEmpty()) {
			ModChecker.applyEdits(edits, df, xdf);
		}
		if (type.equals("switch")) {
			// A switch module then reapplies its own edits for the ECU side.
			ModChecker.applySwitches(ModChecker.selectForSide(ModChecker.getEcuName(df), (List)allEdits), df, xdf, df);
		}
		this_.activity.logMessage(m.title.concat(": put back to how the file was"));
		// Both the tune refresher and the panel refresh run, so both views show the reverted
		// bytes.
		Action rerender = this_.tuneRefresher;
		rerender.run();
		this_.refresh();
		break;
}
case 6:
{
		Ms41FlashPages this_ = (Ms41FlashPages)this.target;
		Payload selected = (Payload)this.source;
		UnitDescriptor dme = (UnitDescriptor)this.payload;
		TuneBlob backup = (TuneBlob)this.extra;
		// If the activity is no longer alive, or the selection has no data, busy is cleared so
		// another flash can start.
		if (!this_.activity.isAlive()) {
			this_.busy = false;
			break;
		}
		byte[] tune = selected.data;
		if (tune == null) {
			this_.busy = false;
			break;
		}
		t.d_2 calRange = Ms41Support.calibrationRange;
		// The header is parsed from offset 0; when it cannot be read, the CAL ID shows as "?".
		TuneHeader hdr = Ms41Support.parseTuneHeader(tune, 0);
		String calId = hdr != null ? hdr.calId : "?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this_.activity)
		.setTitle(selected.flag ? "♻ Put the tune back (beta)?" : "⚡ Flash MS41 tune (beta)?");
		String msg = "DME ";
		String p = dme.name;
		String title = (String)selected.payload;
		String backupName = ((File)backup.source).getName();
		builder.setMessage(TextHelper.appendToBuilderFour(TextHelper.buildFiveParts(msg, p, " · ", title, " · CAL ID "), calId, "\nBackup: ", backupName, "\n\n• One unlock try per key cycle\n• About a minute of writing, then reading it back\n• Don't touch the key or the cable\n\nIf it fails: don't start the car. Key off 10 s, then put the backup back."))
		.setPositiveButton("FLASH IT", new DialogClickHandler(this_, selected, tune, dme, backup, 4))
		.setNegativeButton("Cancel", new WarningDialogClick(this_, 0))
		.setOnCancelListener(new DialogCancelListener(this_, 1))
		.show();
		break;
}
case 7:
{
		M3FlashPage this_ = (M3FlashPage)this.target;
		MssImage selected = (MssImage)this.source;
		String error = (String)this.payload;
		byte[] asRead = (byte[])this.extra;
		// If another job or live data holds the cable, busy is cleared and the user is told to
		// wait, so two jobs never run on the cable at once.
		if (this_.activity.isBusy2() || this_.activity.getLivePage().isBusy()) {
			this_.busy = false;
			this_.activity.showMessage("Busy", "Another job is using the cable. Wait for it to finish (or stop live data), then try again.");
			break;
		}
		byte[] fixed;
		// Without a recovery image the flash works on a copy of the parsed bytes, so the loaded
		// image's array is left unchanged.
		if (asRead == null) {
			byte[] bytes = selected.bytes;
			fixed = Arrays.copyOf(bytes, bytes.length);
			Intrinsics.checkNotNullExpressionValue(fixed, "copyOf(...)");
		} else {
			fixed = asRead;
		}
		TextView status = ViewFactory.createText(this_.ui, emptyString, 15.0f, ThemeColors.textPrimary, 8);
		ProgressBar bar = this_.ui.createProgressBar(ThemeColors.alertRed);
		TextView pct = ViewFactory.createText(this_.ui, emptyString, 13.0f, ThemeColors.textSecondary, 8);
		TextView status2 = ViewFactory.createText(this_.ui, "Battery: not read yet", 13.0f, ThemeColors.textSecondary, 8);
		ViewGroup wrap = this_.ui.createColumn(24, 16);
		wrap.addView(status);
		wrap.addView(bar);
		wrap.addView(pct);
		wrap.addView(status2);
		// The progress dialog cannot be cancelled, so it stays up until the tasks close it.
		AlertDialog modal = new AlertDialog.Builder(this_.activity)
			.setTitle("Flashing M3… don't touch anything")
			.setView(wrap)
			.setCancelable(false)
			.show();

		ValueHolder reflashOfFile = new ValueHolder();
		// The global busy flag and the notifier are set before the task starts, so other pages see
		// the cable in use from the first step.
		this_.checkInProgress = false;
		MainActivity.busy = true;
		LogService.notifier.start(this_.activity, "flash", true);
		MainActivity mainActivity = this_.activity;
		StringBuilder logInfo = new StringBuilder();
		logInfo.append("M3 tune flash of ").append(selected.idText);
		if (asRead != null) {
			emptyString = " (recovery)";
		}
		logInfo.append(emptyString).append(" (beta)");
		mainActivity.writeFlashLog(logInfo.toString());
		// written and check are shared between the job task and the UI task; the error handler
		// also reads check.
		Ref written = new Ref();
		Ref check = new Ref();
		ErrorMessageHandler onErr = new ErrorMessageHandler(check, 10);
		ClickTask jobTask = new ClickTask(this_, modal, error, asRead, written, check);
		FlashTask2 uiTask = new FlashTask2(this_, written, fixed, asRead, reflashOfFile, status, bar, pct, status2, error);
		MainActivity.runTask(this_.activity, onErr, jobTask, uiTask, 2);
		break;
}
case 8:
((ConnectTunePage)this.target).startUpdate((byte[])this.source, (DataBlock)this.payload, (MapResult)this.extra);
break;
case 9:
{
		ConnectTunePage this_ = (ConnectTunePage)this.target;
		File f = (File)this.source;
		String base = (String)this.payload;
		byte[] data = (byte[])this.extra;
		MainActivity activity = this_.activity;
		// A non-null file with a name overrides the suggested base name.
		if (f != null) {
			String name3 = f.getName();
			if (name3 != null) {
				base = name3;
			}
		}
		MainActivity.launchCreateDocument(activity, base, new UriWriteCallback(this_, data, 0));
		break;
}
case 10:
{
		Dialog alert = (AlertDialog)this.target;
		SwapsDialog swapsDialog = (SwapsDialog)this.source;
		DmeSession session = (DmeSession)this.payload;
		String fileName = (String)this.extra;
		// The swaps dialog is closed first; the task then runs only through confirmReplaceTune.
		alert.dismiss();
		MainActivity mainActivity = swapsDialog.activity;
		ActionRunnable3 task = new ActionRunnable3(swapsDialog, session, fileName, 14);
		Set activeSet = MainActivity.activeSet;
		mainActivity.confirmReplaceTune(new ValueTask(5), task);
		break;
}
default:
{
		// save the tune under the typed name
		List sums = (List)this.target;
		MssImage parsed = (MssImage)this.source;
		byte[] original = parsed.bytes;
		EditText nameBox = (EditText)this.payload;
		FileLoader loader = (FileLoader)this.extra;
		MainActivity activity = loader.activity;
		try {
			// Checksums are fixed only when the sums list is empty; otherwise the bytes are saved
			// as read.
			Iterable fixed = sums.isEmpty() ? parsed.fixChecksums() : EmptyList.INSTANCE;
			StorageManager manager = StorageManager.INSTANCE;

			// sanitize name
			String safeName = kotlin.text.StringsKt.removeSuffix(StorageManager.sanitizeName(nameBox.getText().toString()), ".bin");
			// "_BADSUM" is added only when the name does not already end with it.
			if (!sums.isEmpty() && !StringUtils.endsWithSuffix(safeName, "_BADSUM", false)) {
				safeName = safeName.concat("_BADSUM");
			}

			File targetFile = new File(StorageManager.getBinsDir(), safeName + ".bin");
			// The file name returned by uniqueFile, not the typed name, is used for the write, the
			// log and the dialog.
			File out = StorageManager.uniqueFile(targetFile);
			FileIo.writeBytes(out, original);

			String savedName = out.getName();
			Intrinsics.checkNotNullExpressionValue(savedName, "getName(...)");
			ReadReports.clearRead();
			// The saved tune becomes the loaded tune, and its buffer gets its own copy of the
			// bytes.
			TuneUtil.loadedTune = parsed;
			TuneUtil.defaultText = savedName;
			byte[] copy = null;
			if (original != null) {
				copy = Arrays.copyOf(original, original.length);
				Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
			}
			TuneUtil.buffer = copy;
			String note;
			String fileName = out.getName();
			if (!sums.isEmpty()) {
				note = ", as read";
			} else {
				// The log note lists what fixChecksums returned, or says the checksums were
				// already right when it returned nothing.
				String joined = Collections2.joinToString$default(fixed, null, null, null, new ValueConverter(0), 31);
				if (joined.length() != 0) {
					note = joined;
				} else {
					note = "checksums already right";
				}
				note = ", " + note;
			}
			activity.logMessage("Saved " + fileName + " (MSS54" + note + ")");
			// The loader is finished before the result dialog opens; the dialog's neutral button
			// can still export a copy of the saved file.
			loader.finish();
			AlertDialog.Builder result = new AlertDialog.Builder(activity);
			String suffix;
			if (sums.isEmpty()) {
				suffix = "Both tune checksums fixed.";
			} else {
				suffix = "Saved as read, checksums NOT fixed.";
			}
			String path = StorageManager.relativePath(out);
			result.setTitle(sums.isEmpty() ? "Saved ✔" : "Saved as read ⚠")
				.setMessage(path + "\n\n" + suffix)
				.setPositiveButton("OK", null)
				.setNeutralButton("Also export a copy…", new app.tasks.DialogClickHandler(loader, out, parsed, 10))
				.show();
		} catch (Exception ex) {
			String msg = ex.getMessage();
			activity.showMessage("Save failed", msg != null ? msg : emptyString);
		}
		break;
}

		}
	}
}
