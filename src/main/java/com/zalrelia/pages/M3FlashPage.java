/*
 * Drives the dialogs of the M3 (MSS54) flash on top of the activity and a FlashPage. requestFlash
 * returns early if busy, if no tune is loaded, if checkFileForFlash finds a reason to refuse, or
 * if terms are not yet accepted. Otherwise it sets busy and opens showInstructions with a
 * LambdaAction built from this page and the tune. startFlash checks the phone battery, then either
 * hands over to the key-off dialog or shows the power dialog; showFlashConfirm and
 * offerBackupRestore ask for the final yes. The busy flag is shared across these steps, and
 * several paths that stop inside this class clear it again.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DialogClickHandler;
import app.tasks.DmeInfo;
import app.tasks.StorageManager;
import app.tasks.ValueTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DmeRegistry;
import com.zalrelia.core.ConnectTask;
import com.zalrelia.core.HexPair;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** M3 (MSS54) flash: file checks, instructions, battery and power
 *  reminders, then the flash or backup-restore confirmation. */
public final class M3FlashPage {
    public final MainActivity activity;
    public final FlashPage session;
    /**
     * Taken from the activity once, in the constructor; showInstructions builds all of its views
     * with it.
     */
    public final com.zalrelia.core.ViewFactory ui;
    /** When set, the next {@link #startFlash} skips the phone battery check. */
    public boolean batteryCheckDone;
    /**
     * Set once a flash request is under way; requestFlash returns at once while it is true. Being
     * volatile, a write on one thread is seen by reads on others.
     */
    public volatile boolean busy;
    public volatile boolean checkInProgress;
    /** Instruction sections: title and lines. A line "N|text" is step N. */
    public static final List instructionSections;

    static {
        // Three sections, shown in this order: what you need, the steps, and what to do if it
        // fails.
        d.b_2[] sections = new d.b_2[3];
        List whatYouNeed = e.r_2.o0(new String[]{"🔋 A **battery charger**, on the whole time", "🔌 Your **cable** in the OBD-II port, switch on **K-line**", "🔑 **Engine OFF, key ON** (position 2)", "📱 Phone **charged**, **screen awake**: keep VaneWorks open", "✅ **No jumper wire and no programming voltage** are needed. The M3 flashes through the normal OBD-II port."});
        sections[0] = new d.b_2("What you need", whatYouNeed);
        // Lines without an "N|" prefix, such as the ℹ and ⚠ ones, are drawn by showInstructions
        // without a number badge, and only unnumbered ⚠ lines get the red-tinted background.
        List theSteps = e.r_2.o0(new String[]{"1|Turn the **battery charger on**.", "2|**Engine OFF, key ON** (position 2).", "3|Tap **Start**, then **Next**. VaneWorks asks the DME which one it is. It **only reads**.", "4|Tap **FLASH IT**. It first reads and saves a **backup** of the car's own tune (about **2 min**).", "ℹ The tune only goes on if the DME's software is **exactly** the file's. If not, nothing is written.", "5|Writing takes about **1 min**, then it reads everything back to check it.", "⚠ **Don't touch** the key or the cable while it flashes.", "6|**Key OFF for 10 s**.", "7|**Start the car** and check it **idles right**."});
        sections[1] = new d.b_2("The steps", theSteps);
        List ifItFails = e.r_2.o0(new String[]{"1|**Don't start the car.**", "2|Keep the **charger on**. **Key OFF for 10 s**, then key ON.", "3|Tap **Flash** again. VaneWorks offers to **put this car's backup tune back**.", "ℹ The DME's **boot isn't touched**, so it should take a new flash.", "⚠ If the DME refuses the unlock key, VaneWorks **won't try again** until the key has been off (the DME locks itself after 2 wrong keys)."});
        sections[2] = new d.b_2("If it fails", ifItFails);
        instructionSections = e.r_2.o0(sections);
    }

    public M3FlashPage(MainActivity activity, FlashPage session) {
        this.activity = activity;
        this.session = session;
        this.ui = activity.getUi();
    }

    /** File name prefix of this DME's backups; {@link #offerBackupRestore}
     *  finds them with `startsWith(backupPrefix(id))`. */
    public static String backupPrefix(String name) {
        // A null name becomes "dme", so backups with no id share one prefix. The trailing '_'
        // means a prefix ending in A1_ can't match a name that continues with A12_.
        StringBuilder sb = new StringBuilder("BACKUP_before_flash_MSS54_");
        sb.append(name != null ? StorageManager.sanitizeName(name) : "dme");
        sb.append('_');
        return sb.toString();
    }

    /** Text with bold spans for the parts between "**" markers. */
    public static SpannableStringBuilder boldMarkup(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Pieces alternate plain and bold by their index. With pieces "a ", "b", " c", only "b" at
        // index 1 gets the span.
        Iterator iterator = w.g_2.V(text, new String[]{"**"}).iterator();
        int index = 0;
        while (iterator.hasNext()) {
            String part = (String) iterator.next();
            // start is read before the append, so the span covers exactly this piece and nothing
            // before it.
            int start = builder.length();
            builder.append(part);
            if (index % 2 == 1) {
                builder.setSpan(new StyleSpan(1), start, builder.length(), 33);
            }
            index++;
        }
        return builder;
    }

    public final void startFlash(MssImage tune) {
        // Battery check first, so a dying phone doesn't get past the
        // power-on screen.
        this.busy = true;
        // batteryCheckDone works once: it skips the check for this call only and is reset below,
        // so the next call checks again.
        if (!this.batteryCheckDone) {
            String msg = this.session.checkPhoneBattery();
            // A non-null message stops the flow here and shows it; busy stays true while this
            // dialog is open, and only the "Flash anyway" choice carries the tune on through
            // DialogClick.
            if (msg != null) {
                new AlertDialog.Builder(this.activity).setTitle("🔋 Phone battery is low")
                        .setMessage(msg + "\n\nIf the phone dies mid-flash, the DME's tune is left unfinished and needs the backup put back. Charge it first.")
                        .setPositiveButton("Charge first", new DismissListener2(this, 0))
                        .setNegativeButton("Flash anyway (my risk)", new DialogClick(this, tune, 0))
                        .setOnCancelListener(new CancelFlagListener(this, 0)).show();
                return;
            }
        }
        // Cleared whether or not it was set, so a bypass never reaches past one attempt.
        this.batteryCheckDone = false;
        // When the settings flag is set, go through the key-off dialog instead.
        if (((ConnectTask) this.session.lazySettings.a()).isSet()) {
            // busy is released before handing over, since this path goes on through
            // UnlockKeyCallback and not through the power dialog below.
            this.busy = false;
            this.session.showKeyOffDialog(new UnlockKeyCallback(this, 2));
            return;
        }
        // Next passes the tune on through DialogClick with 1; Cancel and the back key each go to
        // their own listener.
        new AlertDialog.Builder(this.activity).setTitle("M3 flash (beta) · Power")
                .setMessage("Before VaneWorks talks to the car:\n\n🔋  Battery charger on\n🔑  Engine OFF, key ON (position 2)\n🔌  Cable in, switch on K-line\n\nNext, VaneWorks asks the DME which one it is. It only reads.")
                .setPositiveButton("Next", new DialogClick(this, tune, 1))
                .setNegativeButton("Cancel", new DismissListener2(this, 1))
                .setOnCancelListener(new CancelFlagListener(this, 1)).show();
    }

    /** Checks the file against the connected DME and the flash rules.
     *  Returns why it can't be flashed, or null. */
    public final String checkFileForFlash(MssImage f) {
        // Checks run in a fixed order and the first failure is returned: variant, connected DME,
        // beta access, registry rule, then checksums.
        String fileVariant = f.variant;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(fileVariant, "MSS54")) {
            return "VaneWorks only reads the " + fileVariant + " for now, so nothing will be written to it.";
        }
        DmeInfo link = this.activity.currentLink;
        // With no link, or an empty model name, the DME checks are skipped entirely, so a file can
        // pass them while no car is connected.
        if (link != null) {
            String model = link.modelName();
            String carName = model.length() > 0 ? model : null;
            if (carName != null) {
                DmeInfo link2 = this.activity.currentLink;
                // A model with no DME variant gets the wrong-type message naming the car; any
                // variant other than MSS54 gets its own message naming that variant.
                if ((link2 != null ? link2.dmeVariant() : null) == null) {
                    return "This file is for an M3 (MSS54), but the DME connected is an " + carName + ". A tune only goes on the DME type it was made for.";
                }
                DmeInfo link3 = this.activity.currentLink;
                if (!kotlin.jvm.internal.Intrinsics.areEqual(link3 != null ? link3.dmeVariant() : null, "MSS54")) {
                    DmeInfo link4 = this.activity.currentLink;
                    return "The connected DME is an " + (link4 != null ? link4.dmeVariant() : null) + ". VaneWorks only flashes the standard MSS54.";
                }
            }
        }
        if (!this.activity.hasBetaAccess()) {
            return "M3 flashing is in beta and needs a key with beta access. Nothing was written.";
        }
        // Any non-null reason from the registry is returned as it is, so its wording reaches the
        // user unchanged.
        String reason = DmeRegistry.flashBlockReason(DmeRegistry.mss54, f.idText, this.activity.hasBetaAccess(), true);
        if (reason != null) {
            return reason;
        }
        // Every checksum in the file has to match.
        List sums = f.getChecksums();
        // Every failing checksum is collected rather than stopping at the first, so the message
        // can name them all.
        ArrayList<Object> bad = new ArrayList<>();
        for (Object element : sums) {
            HexPair it2 = (HexPair) element;
            if (!it2.isMatch()) {
                bad.add(element);
            }
        }
        if (!bad.isEmpty()) {
            return "This file's checksums don't match (" + e.q_2.K0(bad, null, null, null, new ValueFormatter(13), 31) + "). Save it on the Tune step first: saving puts them right. Nothing was written.";
        }
        return null;
    }

    public final void showFlashConfirm(MssImage tune, String dmeName, byte[] boot, String softwareId) {
        // Nothing is built once the activity is gone; busy is cleared instead, so a later request
        // isn't blocked.
        if (!this.activity.isAlive()) {
            this.busy = false;
            return;
        }
        // A non-null boot switches the title and text to restore wording and an estimate of 2
        // minutes instead of 4. safetyOverride adds a warning line. Both cases go on through
        // DialogClickAction2 with the boot bytes.
        new AlertDialog.Builder(this.activity).setTitle(boot != null ? "♻ Put the tune back (beta)?" : "⚡ Flash M3 tune (beta)?")
                .setMessage("DME " + (dmeName == null ? "?" : dmeName) + " · " + softwareId + " · software " + tune.idText + "\n" + (boot != null ? "Puts this car's own backup tune back.\n" : "A backup of the car's own tune is read and saved first.\n") + "\n• The tune goes on only if the DME's software is exactly this\n• About " + (boot != null ? "2" : "4") + " minutes\n• Don't touch the key or the cable\n" + (this.session.safetyOverride ? "⚠ Battery check is OFF (safety override)\n" : "") + "\n🧪 Beta: this has never been tried on a real M3. Keep a full read of the car.\nIf it fails: don't start the car. Key off 10 s, then put the backup back.")
                .setPositiveButton("FLASH IT", new DialogClickAction2(this, tune, dmeName, boot, 7))
                .setNegativeButton("Cancel", new DismissListener2(this, 2))
                .setOnCancelListener(new CancelFlagListener(this, 2)).show();
    }

    public final void offerBackupRestore(String dmeId) {
        // dmeId may be null; backupPrefix then looks for the "dme" prefix, and the message below
        // shows "?".
        String prefix = backupPrefix(dmeId);
        // File.listFiles() gives null when the directory can't be listed; that case takes the
        // other branch instead of being iterated.
        File[] files = StorageManager.getBackupsDir().listFiles();
        Iterable allFiles = files != null ? e.o.J0(files) : e.z.a;
        ArrayList<Object> candidates = new ArrayList<>();
        for (Object element : allFiles) {
            File candidate = (File) element;
            if (candidate.isFile()) {
                String name = candidate.getName();
                // Only regular files that match this DME's prefix and end in _32K.bin are
                // candidates, e.g. BACKUP_before_flash_MSS54_X_…_32K.bin for id X.
                if (w.o.A(name, prefix, false) && name.endsWith("_32K.bin")) {
                    candidates.add(element);
                }
            }
        }
        // Newest first; the first MSS54 image whose checksums all match is the backup.
        Iterator it2 = e.q_2.X0(candidates, new SortComparator(5)).iterator();
        File backup = null;
        while (it2.hasNext()) {
            File it = (File) it2.next();
            // Any read or parse exception skips just that file, so one damaged file doesn't hide
            // an older good one.
            try {
                byte[] data_backup = n.m_2.p0(it);
                MssImage mssImage = new MssImage(data_backup);
                if (!kotlin.jvm.internal.Intrinsics.areEqual(mssImage.variant, "MSS54")) {
                    continue;
                }
                boolean allMatch = true;
                for (Object sum : mssImage.getChecksums()) {
                    if (!((HexPair) sum).isMatch()) {
                        allMatch = false;
                        break;
                    }
                }
                if (!allMatch) {
                    continue;
                }
            } catch (Exception ex) {
                continue;
            }
            // Reached only when the variant is MSS54 and every checksum matched; the search stops
            // at the first such file.
            backup = it;
            break;
        }
        // Without a usable file, busy is cleared and only a message is shown; no restore is
        // offered.
        if (backup == null) {
            this.busy = false;
            this.activity.showMessage("No backup of this DME", "VaneWorks has no good backup of this DME on this phone, so it can't put one back. Don't start the car. Open this car's own full read from the READ step on the Tune step, save it, and flash that.");
            return;
        }
        new AlertDialog.Builder(this.activity).setTitle("♻ The last M3 flash didn't finish")
                .setMessage("The last flash of this DME (" + (dmeId == null ? "?" : dmeId) + ") didn't finish, so its tune is incomplete. Don't start the car.\n\nVaneWorks can put this car's own backup tune back (" + backup.getName() + "). The DME's boot isn't touched, so it should take a new flash.\n\n🧪 Beta: this has never been tried on a real M3. Keep a full read of the car.")
                .setPositiveButton("Put the backup back", new DialogClickHandler(this, backup, dmeId, 7))
                .setNegativeButton("Later", new DismissListener2(this, 3))
                .setOnCancelListener(new CancelFlagListener(this, 3)).show();
    }

    /** Shows the instructions. Without an action there is only a Close
     *  button; with one, Start, Cancel and dismiss are passed on to it. */
    public final void showInstructions(LambdaAction onStart) {
        com.zalrelia.core.ViewFactory ui = this.ui;
        ViewGroup body_M3 = ui.createColumn(20, 8);
        TextView inCar = com.zalrelia.core.ViewFactory.createText(ui, "", 15.0f, ThemeColors.textPrimary, 8);
        inCar.setText(boldMarkup("🧪 **Beta: never tried on a real M3.** VaneWorks follows BMW's own flash program as closely as its files show. Try it on a spare DME first, and keep a **full read** of the car."));
        inCar.setPadding(ui.dp(12), ui.dp(10), ui.dp(12), ui.dp(10));
        // The amber colour keeps its low 24 bits (mask 16777215) and gets an alpha of 40 in dark
        // mode or 22 otherwise, shifted into the top byte, e.g. 40 << 24.
        inCar.setBackground(com.zalrelia.core.ViewFactory.createRoundedBackground(ui, (ThemeColors.cautionAmber & 16777215) | ((ThemeColors.darkMode ? 40 : 22) << 24), 12, null, 12));
        body_M3.addView(inCar);
        for (Object item : instructionSections) {
            d.b_2 section = (d.b_2) item;
            String title = (String) section.a;
            List steps = (List) section.b;
            TextView header = ui.createTitle(title, 19.0f, ThemeColors.textPrimary, true);
            header.setPadding(0, ui.dp(18), 0, ui.dp(4));
            body_M3.addView(header);
            Iterator it2 = steps.iterator();
            while (it2.hasNext()) {
                String prefixIn = (String) it2.next();
                // The step number is the text before '|', if it's all digits.
                String prefix = w.g_2.Z(prefixIn, '|', "");
                // With no '|' there is no number; with one, any non-digit in the text before it
                // also drops the number. Example: "4|Tap" gives "4", while "ℹ The tune…" keeps a
                // null prefix.
                if (w.g_2.C(prefixIn, '|')) {
                    for (int i = 0; i < prefix.length(); i++) {
                        if (!Character.isDigit(prefix.charAt(i))) {
                            prefix = null;
                            break;
                        }
                    }
                } else {
                    prefix = null;
                }
                // The number and its '|' are cut from the shown text only when a number was found;
                // otherwise the whole line is shown.
                String prefixIn3 = prefix != null ? w.g_2.W(prefixIn, '|', prefixIn) : prefixIn;
                // Both tests run on the text after the number. The secondary colour is used only
                // for a ℹ line that isn't also a ⚠ line.
                boolean isWarning = w.o.A(prefixIn3, "⚠", false);
                boolean isNote = w.o.A(prefixIn3, "ℹ", false);
                TextView tv_indicator = com.zalrelia.core.ViewFactory.createText(ui, "", prefix != null ? 16.5f : 15.5f, isWarning || !isNote ? ThemeColors.textPrimary : ThemeColors.textSecondary, 8);
                View rowView = tv_indicator;
                tv_indicator.setText(boldMarkup(prefixIn3));
                // Numbered lines are wrapped in a row with a round red badge; unnumbered warnings
                // get a tinted red background instead, and numbered lines get no tint.
                if (prefix == null) {
                    if (isWarning) {
                        tv_indicator.setPadding(ui.dp(10), ui.dp(6), ui.dp(10), ui.dp(6));
                        rowView.setBackground(com.zalrelia.core.ViewFactory.createRoundedBackground(ui, (ThemeColors.alertRed & 16777215) | ((ThemeColors.darkMode ? 45 : 24) << 24), 10, null, 12));
                    }
                } else {
                    TextFitLinearLayout row = ui.createFlexLayout();
                    row.setGravity(48);
                    TextView badge = new TextView(this.activity);
                    badge.setText(prefix);
                    badge.setTextSize(18.0f);
                    badge.setTypeface(GaugeFonts.unitFont);
                    badge.setTextColor(-1);
                    badge.setGravity(17);
                    badge.setBackground(com.zalrelia.core.ViewFactory.createRoundedBackground(ui, ThemeColors.alertRed, 18, null, 12));
                    badge.setMinWidth(ui.dp(36));
                    badge.setMinimumWidth(ui.dp(36));
                    badge.setMinHeight(ui.dp(36));
                    badge.setMinimumHeight(ui.dp(36));
                    LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(-2, -2);
                    badgeLp.rightMargin = ui.dp(12);
                    row.addView(badge, badgeLp);
                    tv_indicator.setPadding(0, ui.dp(5), 0, ui.dp(2));
                    // Width 0 with weight 1 lets the text take the space left after the badge.
                    row.addView(rowView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    // From here the row, not the bare text, is what gets added to the column.
                    rowView = row;
                }
                body_M3.addView(rowView, ui.createMargins(6));
            }
        }
        ScrollView sv = new ScrollView(this.activity);
        sv.addView(body_M3);
        sv.setContentDescription("mss54:instructions:page");
        // The same q.j_2 instance goes to the Start, Cancel and dismiss listeners, together with
        // onStart.
        q.j_2 decided = new q.j_2();
        AlertDialog.Builder this_$this$apply = new AlertDialog.Builder(this.activity).setTitle("M3 flash (beta): read this first").setView(sv);
        // With no action only Close is offered, and no dismiss listener is attached.
        if (onStart == null) {
            this_$this$apply.setPositiveButton("Close", null);
        } else {
            this_$this$apply
                    .setPositiveButton("Start", new ChoiceClickListener(decided, onStart, 2))
                    .setNegativeButton("Cancel", new ChoiceClickListener(decided, onStart, 3))
                    .setOnDismissListener(new DismissListener3(decided, onStart, 1));
        }
        this_$this$apply.show();
    }

    /** Entry point of the M3 flash. Returns silently if busy or nothing
     *  to flash. The file checker runs first so the warning shows before
     *  the instructions, not after a confirmation. */
    public final void requestFlash() {
        if (this.busy) {
            return;
        }
        // The tune comes from TuneUtil's shared loadedTune, not from a parameter.
        MssImage tune = TuneUtil.loadedTune;
        if (tune == null) {
            return;
        }
        String error = checkFileForFlash(tune);
        if (error != null) {
            this.activity.showMessage("Can't flash this file", error + "\n\nNothing was sent.");
            return;
        }
        // When canProceed() is false, the method ends with busy still false and nothing shown
        // here.
        if (this.activity.canProceed()) {
            if (!this.activity.hasAcceptedTerms()) {
                // Terms not yet accepted: the terms screen opens and this request ends, leaving
                // busy false so a later tap can start over.
                this.activity.showTerms(true, new ValueTask(5));
                return;
            }
            // busy is set only after every check has passed, so each early return above leaves a
            // new request free to start.
            this.busy = true;
            showInstructions(new LambdaAction(this, tune, 23));
        }
    }
}
