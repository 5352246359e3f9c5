/*
 * Builds the dialogs that walk the user through an MS41 flash: a read-first instruction page, a
 * power check, a jumper checklist, a key-off countdown and a prompt for an unfinished flash.
 * beginFlash is the entry point: it sets busy, stops on a low phone-battery warning, forces the
 * key-off countdown when the unlock gate refuses, and otherwise opens the power step. resumeFlash
 * feeds beginFlash a Payload holding the cached new tune, or a null tune when the backup is to go
 * back on.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DmeInfo;
import app.tasks.FlashHelpers;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.FlashState;
import com.zalrelia.core.Ms41Flasher$Stage;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Payload;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.TuneCache;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The MS41 flash dialogs: instructions, power and jumper steps, the key-off
 * countdown and recovery of an unfinished flash.
 */
public final class Ms41FlashPages {
	public final MainActivity activity;
	/** The same activity as {@link #activity}, under the name the log-open callback uses. */
	public final MainActivity owner;
	public final ViewFactory uiBuilder;
	/**
	 * Page whose checkPhoneBattery result gates beginFlash; a non-null warning stops the flash
	 * before any other check.
	 */
	public final FlashPage batteryMonitor;

	/**
	 * Set by beginFlash before any check; while it is set, resumeFlash does nothing. Cleared when
	 * a step finds the activity inactive and when the unfinished-flash prompt opens.
	 */
	public volatile boolean busy;
	public static final List<String> confirmations = e.r_2.o0(new String[]{"Pins 14 and 18 are bridged", "Battery charger is on",
			"Engine OFF, key ON (position 2)", "Screen stays on: leave VaneWorks open (it keeps the screen on)"});
	/**
	 * Title and line-list pairs rendered by showInstructions; in the lines, "N|" marks a numbered
	 * step, text between "**" pairs is bold, and ⚠ or ℹ marks a warning or a note.
	 */
	public static final List sections;
	/**
	 * Read through a() and cast where used: unlockGate to FlashState, tuneStore to TuneCache.
	 */
	public final d.d_2 unlockGate;
	public final d.d_2 lazyBackupSource;
	public final d.d_2 tuneStore;
	public final Handler mainHandler;

	static {
		d.b_2[] parts = new d.b_2[3];
		List needs = e.r_2.o0(new String[]{"\ud83d\udd0b A **battery charger**, on the whole time",
				"\ud83d\udd0c A **jumper** for **pins 14 and 18** on the round **20-pin plug** under the hood (a paper clip works)",
				"\ud83d\udd0c Or: a **20-pin to OBD-II adapter with the 14-18 jumper** in it",
				"\ud83d\udd11 **Engine OFF, key ON** (position 2)",
				"\ud83d\udcf1 Phone **charged**, **screen awake**: keep VaneWorks open"});
		parts[0] = new d.b_2("What you need", needs);
		// Numbered steps run 1 to 11; the ℹ and ⚠ lines between them carry no number and are added
		// in place as unnumbered notes.
		List steps = e.r_2.o0(new String[]{"1|Turn the **battery charger on**.",
				"2|**Engine OFF, key ON** (position 2).", "3|Plug in the **cable**. Cable switch on **K-line**.",
				"4|Tap **Start**, then **Next**. VaneWorks checks the DME. It **only reads**.",
				"5|First flash only: wait for the **backup read** (about **5 min**, reads only).",
				"\u2139 The backup is a **full read of this exact DME**, so its own tune can always go back on.",
				"6|Put the **jumper on pins 14 and 18**.", "7|Tick **every box**, then tap **Next**.",
				"8|Tap **FLASH IT**. Writing takes about **1 min**, checking about **20 s**.",
				"\u26a0 **Don't touch** the key or the cable while it flashes.", "9|Take the **jumper off**.",
				"10|**Key OFF for 10 s**.", "11|**Start the car** and check it **idles right**."});
		parts[1] = new d.b_2("The steps", steps);
		List failure = e.r_2.o0(new String[]{"1|**Don't start the car.**",
				"2|**Key OFF for 10 s**, then key ON. The unlock resets when the DME restarts.",
				"\u2139 If it still refuses, leave the key **off a few minutes**.",
				"\u26a0 Only one unlock try per key cycle, because 2 wrong keys lock the DME until it's powered off.",
				"3|Tap **Put the backup back** (if it offers it).",
				"\u2139 The DME's **boot isn't touched**, so it should take a new flash."});
		parts[2] = new d.b_2("If it fails", failure);
		sections = e.r_2.o0(parts);
	}

	public Ms41FlashPages(MainActivity activity, FlashPage page) {
		this.activity = activity;
		this.owner = activity;
		batteryMonitor = page;
		uiBuilder = activity.getViewFactory();
		// Each holder gets its own FlashStateFactory, the second argument 0, 1 or 2 choosing what
		// that factory builds.
		FlashStateFactory gateFactory = new FlashStateFactory(this, 0);
		unlockGate = new d.d_2(gateFactory);
		FlashStateFactory backupFactory = new FlashStateFactory(this, 1);
		lazyBackupSource = new d.d_2(backupFactory);
		FlashStateFactory tuneFactory = new FlashStateFactory(this, 2);
		tuneStore = new d.d_2(tuneFactory);
		// Bound to the main looper so the countdown runnable runs on the UI thread and may touch
		// the dialog.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public final FlashState getUnlockGate() {
		return (FlashState) unlockGate.a();
	}

	/**
	 * Shows a non-cancelable dialog making the user wait ten seconds with the key off. The
	 * positive button starts disabled and is handed, with the shared counter, to
	 * KeyCountdownRunnable, posted one second later; checkAndContinue goes to that button's
	 * listener. An inactive activity gets no dialog and busy is cleared.
	 */
	public final void showKeyOffCountdown(String reason, p.a_2 checkAndContinue) {
		if (!activity.isActive()) {
			busy = false;
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Key off 10 s")
				.setMessage(reason.concat("\n\nTurn the key OFF now.\n\n10"))
				.setPositiveButton("Key is back on", new DialogActionListener2(this, checkAndContinue, 10))
				.setNegativeButton("Cancel", new WarningDialogClick(this, 5)).setCancelable(false).show();
		// -1 is DialogInterface.BUTTON_POSITIVE; the button exists only after show(), so this
		// lookup must follow it.
		Button btnOk = dialog.getButton(-1);
		btnOk.setEnabled(false);

		// Seconds left before the key may be turned back on
		q.m_2 seconds = new q.m_2();
		// Starts at 10 to match the "10" that ends the initial message.
		seconds.a = 10;
		KeyCountdownRunnable r = new KeyCountdownRunnable(dialog, seconds, reason, this, btnOk);
		mainHandler.postDelayed(r, 1000L);
	}

	/**
	 * Returns the first reason the image can't be flashed, checked in order: a connected DME of
	 * another type, a checksum problem in the read, then FlashHelpers.checkImage with the
	 * validation flag and the DME's part number. With no DME connected the type check is skipped
	 * and the part number passed is null.
	 */
	public final String validationError(Ms41Ecu image, String name) {
		MainActivity activity = this.activity;
		DmeInfo dme = activity.connectedDme;
		String idFallback = null;
		if (dme != null) {
			String dmeType = dme.modelName();
			// An empty model name or exactly "MS41" counts as a match; a model name of "MS43"
			// stays set and produces the mismatch message naming MS43.
			if (dmeType.length() <= 0 || dmeType.equals("MS41")) {
				dmeType = null;
			}

			if (dmeType != null) {
				return TextHelper.appendTwoStrings("This file is for an MS41, but the DME connected is an ", dmeType,
						". A tune only goes on the DME type it was made for.");
			}
		}

		if (ReadReports.checksumProblem(image, name) != null) {
			return "This read isn't good, so it can't be flashed. Read the car again.";
		}

		boolean flag = activity.validationFlag();
		DmeInfo identified = activity.connectedDme;
		if (identified != null) {
			if (identified.partNumber == null) {
				identified = null;
			}
			if (identified != null) {
				// A null part number, or one whose w.g_2.e0 result is empty, leaves idFallback
				// null.
				String trimmed = w.g_2.e0(identified.partNumber).toString();
				if (trimmed != null && trimmed.length() > 0) {
					idFallback = trimmed;
				}
			}
		}

		return FlashHelpers.checkImage(image, name, flag, idFallback);
	}

	public final void beginFlash(Payload payload) {
		// busy is set before the checks, so it stays set while the battery dialog or the countdown
		// is open.
		this.busy = true;
		String batteryWarning = this.batteryMonitor.checkPhoneBattery();
		if (batteryWarning != null) {
			new AlertDialog.Builder(this.activity).setTitle("🔋 Phone battery is low")
					.setMessage(batteryWarning.concat("\n\nIf the phone dies mid-flash, the DME's tune is left unfinished and needs the backup put back. Charge it first."))
					.setPositiveButton("OK", null).setOnDismissListener(new DismissListener(2, this)).show();
			return;
		}
		// With the gate refusing, the countdown's continue action wraps the same payload in
		// AdaptationFlags kind 17.
		if (!this.getUnlockGate().canUnlock()) {
			this.showKeyOffCountdown("An unlock was already sent since the key was last off. The MS41 takes only one per key cycle, because 2 wrong keys lock the DME until it restarts. If it still refuses, leave the key off a few minutes.", new AdaptationFlags(this, payload, 17));
			return;
		}
		this.showPowerStep(payload);
	}

	/**
	 * Renders the beta banner and every entry of sections in one scrolling dialog. With begin null
	 * only a Close button is offered; otherwise Start, Cancel and dismissal each report to begin.
	 */
	public final void showInstructions(LambdaAction begin) {
		ViewFactory vf = this.uiBuilder;
		ViewGroup group = vf.column(20, 8);
		TextView banner = ViewFactory.label(vf, "", 15.0F, ThemeColors.textPrimary, 8);
		banner.setText(toBoldSpans("🧪 **Beta: tested on the bench only.**\nNothing is sent to the car until you tap **Start**."));
		banner.setPadding(vf.dp(12), vf.dp(10), vf.dp(12), vf.dp(10));
		int amber = ThemeColors.cautionAmber;
		// Keeps the amber RGB and replaces the alpha byte with 40 in dark mode or 22 otherwise;
		// with amber 0xFFFFA000 in light mode, 22 << 24 is 0x16000000, giving 0x16FFA000.
		int bannerColor = ((ThemeColors.darkMode ? 40 : 22) << 24) | (amber & 0x00FFFFFF);
		banner.setBackground(ViewFactory.roundedBackground(vf, bannerColor, 12, null, 12));
		group.addView(banner);

		MainActivity activity = this.activity;
		for (Object sectionObj : sections) {
			d.b_2 section = (d.b_2) sectionObj;
			String title = (String) section.a;
			List lines = (List) section.b;
			TextView heading = vf.heading(title, 19.0F, ThemeColors.textPrimary, true);
			heading.setPadding(0, vf.dp(18), 0, vf.dp(4));
			group.addView(heading);

			for (Object lineObj : lines) {
				String line = (String) lineObj;
				// A leading "N|" marks a numbered step
				String number = w.g_2.Z(line, '|', "");
				// number is kept only when w.g_2.C accepts the line and every character of number
				// is a digit; otherwise it becomes null and the whole line is shown as plain text.
				boolean numbered = false;
				if (w.g_2.C(line, '|')) {
					numbered = true;
					for (int k = 0; k < number.length(); k++) {
						if (!Character.isDigit(number.charAt(k))) {
							numbered = false;
							break;
						}
					}
				}
				if (!numbered) {
					number = null;
				}

				if (number != null) {
					line = w.g_2.W(line, '|', line);
				}

				boolean warning = w.o.A(line, "⚠", false);
				boolean info = w.o.A(line, "ℹ", false);
				float textSize = number != null ? 16.5F : 15.5F;
				// Notes marked ℹ use the secondary color; warnings and plain lines use the primary
				// color, even a line holding both marks.
				int textColor = warning || !info ? ThemeColors.textPrimary : ThemeColors.textSecondary;

				TextView text = ViewFactory.label(vf, "", textSize, textColor, 8);
				View entry = text;
				text.setText(toBoldSpans(line));
				if (number == null) {
					// Only unnumbered warnings get the red tinted box, alpha 45 in dark mode or 24
					// otherwise; a numbered line with ⚠ gets the badge row instead.
					if (warning) {
						text.setPadding(vf.dp(10), vf.dp(6), vf.dp(10), vf.dp(6));
						entry.setBackground(ViewFactory.roundedBackground(vf,
								ThemeColors.alertRed & 0x00FFFFFF | ((ThemeColors.darkMode ? 45 : 24) << 24), 10, null, 12));
					}
				} else {
					// A numbered line becomes a row: a red badge at least 36 dp square, a 12 dp
					// gap, then the text taking the remaining width with weight 1; the row
					// replaces the text as the added entry.
					TextFitLinearLayout row = vf.row();
					// 48 is Gravity.TOP, so the badge lines up with the first line of wrapped
					// text.
					row.setGravity(48);
					TextView badge = new TextView(activity);
					badge.setText(number);
					badge.setTextSize(18.0F);
					badge.setTypeface(GaugeFonts.unitFont);
					// -1 is opaque white; 17 on the next line is Gravity.CENTER.
					badge.setTextColor(-1);
					badge.setGravity(17);
					badge.setBackground(ViewFactory.roundedBackground(vf, ThemeColors.alertRed, 18, null, 12));
					badge.setMinWidth(vf.dp(36));
					badge.setMinimumWidth(vf.dp(36));
					badge.setMinHeight(vf.dp(36));
					badge.setMinimumHeight(vf.dp(36));
					LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
					badgeParams.rightMargin = vf.dp(12);
					row.addView(badge, badgeParams);
					text.setPadding(0, vf.dp(5), 0, vf.dp(2));
					row.addView(entry, new LinearLayout.LayoutParams(0, -2, 1.0F));
					entry = row;
				}

				group.addView(entry, vf.bottomSpacing(6));
			}
		}

		ScrollView scroll = new ScrollView(activity);
		scroll.addView(group);
		scroll.setContentDescription("ms41:instructions:page");
		// One q.j_2 instance is passed to both button listeners and the dismiss listener, so all
		// three see the same object.
		q.j_2 flag = new q.j_2();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("MS41 flash (beta): read this first").setView(scroll);
		if (begin == null) {
			builder.setPositiveButton("Close", null);
		} else {
			builder.setPositiveButton("Start", new ChoiceClickListener(flag, begin, 0))
					.setNegativeButton("Cancel", new ChoiceClickListener(flag, begin, 1))
					.setOnDismissListener(new DismissListener3(flag, begin, 0));
		}
		builder.show();
	}

	/**
	 * Shows the jumper pinout, adapter notes and one checkbox per confirmations entry; Next passes
	 * payload, unit and schematicLines on through DialogClickAction2 kind 6. Returns early,
	 * clearing busy, if the activity is inactive.
	 */
	public final void showJumperStep(Payload payload, UnitDescriptor unit, TuneBlob schematicLines) {
		MainActivity activity = this.activity;
		if (!activity.isActive()) {
			this.busy = false;
			return;
		}

		ViewFactory vf = this.uiBuilder;
		ViewGroup group = vf.column(22, 10);
		group.addView(ViewFactory.label(vf, "Round 20-pin plug under the hood (near the right strut tower). Unscrew its cap: the pin numbers are printed next to the holes, very small.", 13.5F, ThemeColors.textPrimary, 8));
		TextView pinout = vf.monoText("  Pin 14  battery +12 V\n  Pin 18  programming voltage\n  Pin 19  ground\n\n  → one wire from 14 to 18\n    (a paper clip works)", 12.5F, ThemeColors.textPrimary);
		pinout.setPadding(0, vf.dp(8), 0, vf.dp(8));
		group.addView(pinout);
		group.addView(ViewFactory.label(vf, "Best: plug the cable into this round plug with a round 20-pin to OBD-II adapter, the 14-18 wire in it. Must use the OBD-II port inside? Then the round plug also needs pin 2 bridged to pin 17 (the stock cap does this, so a jumper plug with 14-18 and 2-17 works).", 12.5F, ThemeColors.textSecondary, 8));
		TextView voltageNote = ViewFactory.label(vf, "VaneWorks reads the battery voltage from the DME right before writing and stops under 12 V.", 12.5F, ThemeColors.textSecondary, 8);
		voltageNote.setPadding(0, vf.dp(6), 0, vf.dp(4));
		group.addView(voltageNote);

		Iterable<String> items = confirmations;
		ArrayList<CheckBox> boxes = new ArrayList<>(e.s.v0(items));
		for (String item : items) {
			CheckBox box = new CheckBox(activity);
			box.setText(item);
			box.setTextSize(14.0F);
			box.setTextColor(ThemeColors.textPrimary);
			boxes.add(box);
		}

		for (CheckBox box : boxes) {
			group.addView(box);
		}

		ScrollView scroll = new ScrollView(activity);
		scroll.addView(group);
		Button next = new AlertDialog.Builder(activity).setTitle("MS41 flash (beta) · Jumper").setView(scroll)
				.setPositiveButton("Next", new DialogClickAction2(this, payload, unit, schematicLines, 6))
				.setNegativeButton("Cancel", new WarningDialogClick(this, 6))
				.setOnCancelListener(new DialogCancelListener(this, 0)).show().getButton(-1);
		// Enabled only once every box is ticked
		next.setEnabled(false);

		// Listeners are attached after show() because each needs the Next button and the full box
		// list.
		for (CheckBox box : boxes) {
			box.setOnCheckedChangeListener(new ToggleListener2(next, boxes, 4));
		}
	}

	/**
	 * Opened by beginFlash once the battery and unlock checks pass. When payload.flag is set, a
	 * recovery line goes before the power checklist; Next continues with the payload through
	 * DialogActionListener2 kind 9.
	 */
	public final void showPowerStep(Payload payload) {
		new AlertDialog.Builder(this.activity).setTitle("MS41 flash (beta) · Power")
				.setMessage((payload.flag
						? "♻ Putting this car's tune back on (the last flash didn't finish). Don't start the car.\n\n" : "")
						.concat("Before VaneWorks talks to the car:\n\n🔋  Battery charger on\n🔑  Engine OFF, key ON (position 2)\n🔌  Cable in, switch on K-line\n\nNext, VaneWorks checks which DME this is and finds its backup. It only reads."))
				.setPositiveButton("Next", new DialogActionListener2(this, payload, 9))
				.setNegativeButton("Cancel", new WarningDialogClick(this, 4))
				.setOnCancelListener(new DialogCancelListener(this, 3)).show();
	}

	/**
	 * Clears busy first, since resumeFlash ignores requests while it is set. "Finish the flash" is
	 * offered only when a new tune for ecu.unitKey is cached; "Put the backup back" is always
	 * offered.
	 */
	public final void showUnfinishedFlashDialog(UnitDescriptor ecu) {
		busy = false;
		boolean haveTune = ((TuneCache) tuneStore.a()).loadTune(ecu.unitKey) != null;
		MainActivity activity = this.activity;
		String msg = TextHelper.appendFourStrings("The last flash of this DME (", ecu.name, ") didn't finish, so its tune is incomplete. Don't start the car.\n\n", (haveTune ? "VaneWorks can write the new tune again, or put this car's backup tune back. " : "VaneWorks can put this car's backup tune back. "), "Both need the charger on and the jumper on pins 14 and 18. The DME's boot isn't touched, so it should take a new flash.");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("♻ Unfinished MS41 flash").setMessage(msg)
				.setPositiveButton("Put the backup back", new ConfirmClickListener(this, ecu, 1))
				.setNegativeButton("Later", null);
		if (haveTune) {
			builder.setNeutralButton("Finish the flash", new ConfirmClickListener(this, ecu, 2));
		}

		builder.show();
	}

	/**
	 * Does nothing while busy is set or the activity refuses a new job. A backup restore passes a
	 * null tune; finishing passes the cached new tune, and a missing one shows an error instead.
	 * The Payload gets true as its third argument, and beginFlash runs its full check sequence
	 * again.
	 */
	public final void resumeFlash(UnitDescriptor ecu, boolean restoreBackup) {
		if (!this.busy) {
			MainActivity activity = this.activity;
			if (activity.canStartJob()) {
				byte[] tune;
				if (restoreBackup) {
					tune = null;
				} else {
					tune = ((TuneCache) this.tuneStore.a()).loadTune(ecu.unitKey);
				}

				if (!restoreBackup && tune == null) {
					activity.showError("Can't finish the flash", "The new tune of the last flash isn't on this phone any more. Put the backup back instead.");
				} else {
					String label;
					if (restoreBackup) {
						label = "this car's backup tune";
					} else {
						label = "the new tune again";
					}

					this.beginFlash(new Payload(tune, label, true));
				}

			}
		}
	}

	/** Sets the text between pairs of "**" in bold. */
	public static SpannableStringBuilder toBoldSpans(String text) {
		SpannableStringBuilder b = new SpannableStringBuilder();

		int index = 0;

		// Every odd-indexed piece of the w.g_2.V result is bolded, counting from 0.
		for (Object partObj : w.g_2.V(text, new String[]{"**"})) {
			int nextIndex = index + 1;
			if (index < 0) {
				e.r_2.u0();
				throw null;
			}

			String part = (String) partObj;
			int start = b.length();
			b.append(part);
			if ((index % 2) == 1) {
				// StyleSpan(1) is Typeface.BOLD; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
				// appended after this piece does not pick up the bold.
				b.setSpan(new StyleSpan(1), start, b.length(), 33);
			}

			index = nextIndex;
		}

		return b;
	}

	/**
	 * Redraws the stage list and overall progress; stages other than DONE are joined one per line
	 * by StageLabelFormatter, which gets the current index and the done and total counts.
	 */
	public static final void updateProgress(int done, int total, ProgressBar bar, TextView status, TextView pct, List<? extends Ms41Flasher$Stage> stages, q.n_2 phase) {
		int idx = stages.indexOf(phase.b);
		ArrayList lines = new ArrayList();
		for (Object element : stages) {
			if ((Ms41Flasher$Stage) element != Ms41Flasher$Stage.DONE) {
				lines.add(element);
			}
		}
		status.setText(e.q_2.K0(lines, "\n", null, null, new StageLabelFormatter(stages, idx, total, done), 30));

		// Position is the stage index plus the fraction done within it, over the last index.
		// Example: 5 stages, index 2, 30 of 60 done gives 2.5 / 4 = 0.625, so the bar gets 625 and
		// the cast truncates the text to "62%". A total of 0 adds no fraction.
		double pos = (double) idx + (total > 0 ? (double) done / total : 0.0);
		double lastIdx = (double) (stages.size() - 1);
		double share = n.o.d(pos / lastIdx, 0.0, 1.0);
		bar.setProgress((int) (share * 1000.0));
		pct.setText((int) (share * 100) + "%");
	}
}
