/*
 * Drives the MS45 flash panel for the file in ReadReports.activeDme. refreshPanel rebuilds the
 * mode buttons, runs checkFlashable and shows either the blocking reason or a description of the
 * chosen mode, enabling the flash button only when nothing blocks it. showConfirmDialog shows the
 * DME, file, backup and recovery state before a flash, and startFlash shows a progress dialog and
 * hands a copy of the tune to a cable job. fullFlash, flashInProgress and the cached check result
 * are state shared across these calls.
 */
package com.zalrelia.pages

import android.app.AlertDialog
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.zalrelia.LogService
import com.zalrelia.MainActivity
import com.zalrelia.core.BlockChecksum
import com.zalrelia.core.DmeRegistry
import com.zalrelia.core.Ms45Ident
import com.zalrelia.core.Ms45Tune
import com.zalrelia.core.Ms45Variant
import com.zalrelia.core.ReadFailure
import com.zalrelia.core.ViewFactory
import com.zalrelia.ui.GrowButton
import com.zalrelia.ui.TextFitLinearLayout
import com.zalrelia.ui.ThemeColors
import com.zalrelia.ui.Tone
import app.tasks.FlashHelpers

class FlashPanel(
    @JvmField val activity: MainActivity,
    val infoText: TextView,
    modeRow: TextFitLinearLayout,
    flashBtn: GrowButton,
    backupSw: Switch
) {
    val modeContainer = modeRow
    val flashButton = flashBtn
    val backupSwitch = backupSw
    val viewFactory: ViewFactory = activity.getUi()
    @JvmField var fullFlash = false
    @JvmField var flashInProgress = false
    /**
     * Cache key of the last integrity check. Together with lastFullFlag and cachedError it lets
     * repeated refreshes skip the checksum work.
     */
    var lastCheck: d.e_2<Ms45Tune, ByteArray?, String?>? = null
    var lastFullFlag = false
    var cachedError: String? = null
    /** Set once the MPC image for a full flash is there. */
    var mpcReady = false

    /**
     * Returns the first reason the tune can't be flashed, or null. Order: image analysis, feature
     * gate, DME registry, MPC pairing in full mode, then the cached integrity checks. Only the
     * integrity checks are cached; the earlier checks run on every call.
     */
    fun checkFlashable(tune: Ms45Tune): String? {
        val ident = FlashHelpers.analyzeImage(tune.data)
        // An empty note falls back to the generic message.
        if (!ident.canFlash) return if (ident.note.length == 0) "VaneWorks can't flash this MS45 file." else ident.note
        activity.featureGate().blockReason("MS45")?.let { return it }
        // Only MS45_0 selects the ms450 family; every other variant uses ms451.
        val family = if (tune.variant == Ms45Variant.MS45_0) DmeRegistry.ms450 else DmeRegistry.ms451
        // The map family is used when present, otherwise the software id.
        DmeRegistry.flashBlockReason(family, tune.mapFamily ?: tune.softwareId, activity.hasBetaAccess(), false)?.let { return it }
        if (fullFlash) {
            // The pairing check runs only when an MPC image is attached. A missing MPC is reported
            // later by the program check.
            tune.mpc?.let { mpc -> if (!tune.matchesCompanion(mpc)) return "This MPC image doesn't belong to this 1 MB file. A mismatched pair can brick the DME." }
        }
        // The integrity checks run again only when the file, its MPC image or the flash mode changed.
        val flag = fullFlash
        val key = d.e_2(tune, tune.mpc, ReadReports.binFileName)
        // The first two key parts are compared by reference and the file name by value. A
        // different tune object with the same bytes therefore still triggers a recheck.
        if (lastCheck == null || lastCheck!!.a !== key.a || lastCheck!!.b !== key.b || lastCheck!!.c != key.c || lastFullFlag != flag) {
            // A recorded bad read for this file name takes precedence. Otherwise the parameter
            // block is checked first, and the program check runs only in full mode.
            cachedError = ReadFailure.describeBadRead(ReadReports.binFileName) ?: run {
                val fresh = tune.copyTune()
                var err: String? = null
                if (!BlockChecksum.isValidBlock(fresh.getParameterBlock())) {
                    err = "This file's tune signature didn't match its contents when it was opened, so it may be damaged. VaneWorks won't flash it. Open a good read of the car, or a tune saved by VaneWorks."
                } else if (fullFlash) {
                    val m = tune.mpc
                    // In full mode a missing MPC counts as a failed program check.
                    if (m == null || !FlashHelpers.isValidImage(fresh.data, m)) {
                        err = "This file's program checksum or signature didn't match when it was opened (the 1 MB file together with its MPC file), so it may be damaged. VaneWorks won't flash the program. Read the car again with Full."
                    }
                }
                err
            }
            // The key is stored even when there is an error, so the same message is returned until
            // the file, MPC or mode changes.
            lastCheck = key
            lastFullFlag = flag
        }
        return cachedError
    }

    fun showConfirmDialog(tune: Ms45Tune, ident: Ms45Ident, full: Boolean, recovery: Boolean) {
        // If the activity is gone, flashInProgress is cleared and no dialog is shown.
        if (!activity.isAlive) { flashInProgress = false; return }
        val chargerCheckbox = android.widget.CheckBox(activity).apply { this.text = "Battery charger connected"; this.textSize = 14f; this.setTextColor(ThemeColors.textPrimary) }
        val deviceLabel = ident.variantLabel
        // An empty part number is shown as "?".
        val partLabel = ident.partNumber.length.let { if (it == 0) "?" else ident.partNumber }
        val variantLabel = ident.dataRef
        val fileName = ReadReports.binFileName
        val recNote = if (recovery) "♻ Recovery: the last flash of this DME didn't finish\n" else ""
        val backupNote = if (backupSwitch.isChecked) "✔ The car's tune (116K) is read and saved first\n" else "✘ No backup read\n"
        val benchNote = if (activity.isBenchEnabled) "⚠ WI-FI ADAPTER (BETA): keep the phone right next to the adapter.\n" else ""
        val msgSb = StringBuilder()
        msgSb.append("DME: ").append(deviceLabel).append(" · BMW part ").append(partLabel).append("\n")
        msgSb.append("Runs: ").append(variantLabel).append("\nFile: ").append(fileName).append("\n\n")
        msgSb.append(recNote).append(backupNote).append("⚠ MS45 (BETA): MS45 flashing is still being tested. Keep a full backup.\n").append(benchNote)
        val msgBox = viewFactory.column(22, 10).also {
            it.addView(ViewFactory.label(viewFactory, msgSb.append("\nIf anything fails mid-flash: DON'T turn the key off. Just flash again.").toString(), 14f, ThemeColors.textPrimary, 8))
            it.addView(chargerCheckbox)
        }
        val dlg = AlertDialog.Builder(activity)
            .setTitle(if (full) "⚡ Flash MS45 FULL (program + tune)?" else "⚡ Flash MS45 tune?")
            .setView(android.widget.ScrollView(activity).apply { addView(msgBox) })
            .setPositiveButton(if (full) "Next…" else "FLASH IT", FullFlashConfirmListener(full, this, tune, ident, recovery))
            .setNegativeButton("Cancel", CancelListener(this, 1))
            .setOnCancelListener { flashInProgress = false }
            .show()
        // getButton returns the button only after show(), so this lookup must follow it.
        val flashButton = dlg.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
        // The positive button stays disabled until the charger checkbox is ticked; the listener
        // gets the button to toggle it.
        flashButton.isEnabled = false
        chargerCheckbox.setOnCheckedChangeListener(CheckChangeListener(1, flashButton))
    }

    /**
     * Does nothing when no DME file is active.
     */
    fun refreshPanel() {
        val tune = ReadReports.activeDme ?: return
        modeContainer.removeAllViews()
        (flashButton as Button).text = if (activity.isBenchEnabled) "⚡  FLASH OVER WI-FI" else "⚡  FLASH TO DME"
        var hasRecovery = false
        val full = tune.isFull
        if (full) { hasRecovery = tune.mpc != null }
        // Full mode is kept only for a full file with an MPC image attached; in every other case
        // fullFlash is forced back to false.
        if (!hasRecovery) fullFlash = false
        modeContainer.addView(viewFactory.choiceButton("Tune only · 116K", !fullFlash, ThemeColors.alertRed, 1f, ModeSwitchListener(3, this)::a))
        // The second choice appears only for full files. Its label says the MPC file is needed
        // when hasRecovery is false.
        if (tune.isFull) modeContainer.addView(viewFactory.choiceButton(if (hasRecovery) "Full · program + tune" else "Full (needs the MPC file)", fullFlash, ThemeColors.alertRed, 1.15f, PageTask3(hasRecovery, this)))
        val error = checkFlashable(tune)
        if (error != null) {
            ViewFactory.setStatus(infoText, "⚠ $error", Tone.WARN)
        } else {
            val engine = w.g_2.b0(ReadReports.binFileName, '.')
            val desc = if (!fullFlash) "MS45: writes the 116K tune only (0x40000-0x5CFFF). About 30 seconds over the cable; the DME checks the signature at the end." else "MS45 FULL: rewrites the program (1 MB external + MPC internal, never the boot area), then the tune. About 4 minutes."
            ViewFactory.setInfo(viewFactory, infoText, engine, desc)
        }
        // The button is enabled only when checkFlashable found nothing and MainActivity.busy is
        // false.
        ViewFactory.setButtonEnabled(flashButton, error == null && !MainActivity.busy)
    }

    /** Picks the full flash once its MPC image is there, and redraws the panel. */
    fun proceed() {
        if (mpcReady) fullFlash = true
        refreshPanel()
    }

    fun startFlash(tune: Ms45Tune, ident: Ms45Ident, full: Boolean, recovery: Boolean) {
        // Runs only when no other job holds the cable and live data is stopped.
        if (!activity.isBusy2 && !activity.liveFeed().isRunning()) {
            val statusLabel = ViewFactory.label(viewFactory, "", 15f, ThemeColors.textPrimary, 8)
            val progressBar = viewFactory.progressBar(ThemeColors.alertRed)
            val sub = ViewFactory.label(viewFactory, "", 13f, ThemeColors.textSecondary, 8)
            val progBox = viewFactory.column(24, 16).also { it.addView(statusLabel); it.addView(progressBar); it.addView(sub) }
            val progDlg = AlertDialog.Builder(activity).setTitle("Flashing… don't touch anything").setView(progBox).setCancelable(false).show()
            // busy is set before the job starts, so a refreshPanel during the flash keeps the
            // button disabled.
            MainActivity.busy = true
            ViewFactory.setButtonEnabled(flashButton, false)
            LogService.notifier.keepAlive(activity, "flash", true)
            activity.writeFlashLog("MS45 ${if (full) "FULL" else "tune"} flash of ${ReadReports.binFileName}")
            val needBackup = backupSwitch.isChecked
            val cancel = q.j_2()
            // The data and MPC bytes are copied with copyOf, so later edits to the panel's tune
            // can't reach the running flash.
            val tuneCopy = Ms45Tune(tune.data.copyOf(), tune.workingImage)
            tune.mpc?.copyOf().let { mpcBytes -> tuneCopy.setMpc(mpcBytes) }
            MainActivity.runCableJob(activity,
                DismissRunListener(this, progDlg, cancel, ident), null,
                Ms45FlashAction(ident, needBackup, this, recovery, tuneCopy, full, progDlg, cancel, statusLabel, progressBar, sub), 6)
        } else {
            // In the busy case flashInProgress is cleared so that Flash can be pressed again.
            flashInProgress = false
            activity.showMessage("Busy", "Another job is using the cable. Wait for it to finish (or stop live data), then press Flash again.")
        }
    }
}
