/*
 * Runs one of several numbered jobs for the tuning modules panel and returns a value whose type
 * depends on the job. Kinds 2 to 5 load module lists, stock calibration blocks or a map definition
 * from the app's assets, and kind 1 counts the modules that apply. The default kind rebuilds the
 * panel's module list. The rebuild reads the panel's loaders, current tune, transport and
 * connection, and then fills the footer container, header chips and status text in a fixed order.
 * The rebuild also depends on the panel's modSource, filter and a saved preference for the 512K
 * section.
 */
package com.zalrelia.pages

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrelia.core.CsvLogParser
import com.zalrelia.core.DataBlock
import com.zalrelia.core.Firmware
import com.zalrelia.core.ModChecker
import com.zalrelia.core.ModState
import com.zalrelia.core.ModuleDefinition
import com.zalrelia.core.Ms42TuneFile
import com.zalrelia.core.MssImage
import com.zalrelia.core.TuneBuilder
import com.zalrelia.core.TuneData2
import com.zalrelia.core.TuneUtil
import com.zalrelia.core.XdfFile
import com.zalrelia.ui.GaugeFonts
import com.zalrelia.ui.ThemeColors
import com.zalrelia.ui.Tone

/** One of the tuning modules panel's deferred jobs, picked by [kind]. */
class PageTask2(
    val page: TuningModulesPanel,
    val kind: Int,
) : () -> Any? {
    /**
     * Kinds 0 and 6 run only for their side effect and fall through to return Unit. Every other
     * kind returns its own value.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> page.activity.showPage(0)
            // Number of modules that apply to the current tune and definition
            1 -> {
                // Returns null rather than a count when there is no tune or transport, so a caller
                // can tell "nothing to check" apart from zero modules.
                val t = page.currentTune() ?: return null
                val x = page.activity.transport ?: return null
                // The loader result is cast without a check. Only the two reasons checked below
                // count as not applicable, so a null reason or any other reason still adds to the
                // count.
                return (page.moduleCountLoader.a() as List<ModuleDefinition>).count { d ->
                    when (ModChecker.whyNotApplicable(d, t, x)) {
                        "Not for this software", "Not in this definition" -> false
                        else -> true
                    }
                }
            }
            2 -> {
                val a = page.activity
                // The JSON names are sorted so the modules always come out in file-name order.
                // Files that aren't ".json" are skipped.
                return a.assets.list("modules").orEmpty()
                    .filter { it.endsWith(".json") }.sorted()
                    .flatMap { file ->
                        try {
                            // Each file is parsed on its own, so one unreadable file adds nothing
                            // and the modules from the other files are still returned.
                            ModChecker.parseModules(a.assets.open("modules/$file").bufferedReader().use { it.readText() })
                        } catch (e: Exception) {
                            // The failure is logged and the job moves on.
                            a.logMessage("Couldn't read modules/$file: ${e.message}")
                            emptyList()
                        }
                    }
            }
            3 -> {
                val a = page.activity
                return try {
                    // Any read or parse failure gives an empty list, so callers never get null
                    // from this kind.
                    ModChecker.parseModules(a.assets.open("retired/emissions.json").bufferedReader().use { it.readText() })
                } catch (e: Exception) {
                    a.logMessage("Couldn't read retired modules: ${e.message}")
                    emptyList()
                }
            }
            4 -> {
                val a = page.activity
                // An entry that fails to load is turned into null and dropped by mapNotNull, with
                // no log message.
                return a.assets.list("stockcal").orEmpty().mapNotNull { file ->
                    try {
                        // Only ".gz" is removed for the path that is read. The block name also
                        // loses ".cal", so "a.cal.gz" is read as "stockcal/a.cal" and named "a".
                        val name = file.removeSuffix(".gz")
                        DataBlock(name.removeSuffix(".cal"), a.readAssetBytes("stockcal/$name"))
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            5 -> return try {
                // The asset bytes are decoded as UTF-8 and parsed. Any failure on the way returns
                // null instead of throwing.
                TuneUtil.parseXdf(
                    TuneUtil.decodeUtf8(page.activity.readAssetBytes("xdf/MS430069_64K.xdf")))
            } catch (e: Exception) {
                null
            }
            6 -> page.setOpen(false)
            // Rebuilds the whole module list
            else -> {
                val hint = page.hintText
                val keyHint = page.keyHint
                val root = page.activity
                val status = page.summaryText
                // Cleared first, so a refresh asked for while this rebuild runs sets the flag
                // again.
                page.needsRefresh = false
                page.updateHeader()
                // The footer container, header row and footer row are emptied before refilling,
                // because every card, chip and heading below is added again on each rebuild.
                page.footerContainer.removeAllViews()
                page.headerRow.removeAllViews()
                val row = page.viewFactory
                page.footerRow.removeAllViews()
                // There are three source chips with equal weight. Only the last chip, "stock",
                // gets 0 in place of 6 as its spacing value.
                for ((key, label) in listOf("both" to "Both", "x" to "MS43X only", "stock" to "Stock only")) {
                    val on = page.modSource == key
                    val color = if (key == "x") ThemeColors.accentBlue else ThemeColors.secondaryOrange
                    // SourceSetter 0 keeps the pick under modSource, which the panel reads when it is built.
                    val c = row.chip(label, on, color, 1f, SourceSetter(page, key, 0)::invoke)
                    // Picking the source chip calls SourceSetter with mode 0.
                    c.layoutParams = row.weightParams(1f, if (key == "stock") 0 else 6)
                    page.footerRow.addView(c)
                }
                row.applyTone(hint, "Blue outline + MS43X tag = needs the MS43X custom firmware. The rest work on stock BMW software too.", Tone.QUIET)
                keyHint.visibility = View.GONE
                val t = page.currentTune()
                val x = root.transport
                val label = page.unsupportedName()
                // The empty state shows only when there is no tune and no unsupported-software
                // label.
                page.emptyState.visibility = if (t == null && label == null) View.VISIBLE else View.GONE
                listOf(page.footerRow, page.hintText, page.headerRow.parent as View).forEach {
                    // The source row, hint and chip strip are hidden when there is no tune or the
                    // software is unsupported, since no module cards follow in either case.
                    it.visibility = if (t == null || label != null) View.GONE else View.VISIBLE
                }
                if ((if (root.connection == null) AppState.activeDme else null) != null || page.ms41Image() != null
                    || root.connection is Ms42TuneFile || page.mssImage() != null
                ) {
                    (page.footerRow as View).visibility = View.GONE
                    hint.visibility = View.GONE
                }
                // The message is picked in a fixed order: an MSS image first, then an active DME
                // with no connection, then an MS41 image, and otherwise a general message. In the
                // general message, labels containing "4300" also get the update tip.
                if (label != null) {
                    val is43x = label.contains("4300")
                    val dme = if (root.connection == null) AppState.activeDme else null
                    val msg = if (page.mssImage() != null) {
                        buildString {
                            append("🛠 Tuning modules for ").append(label)
                                .append(" aren't built yet. They work on MSS54 ")
                                .append(MssImage.knownIds.joinToString(", "))
                                .append(" so far. Until then, load an XDF for your software under \"Every map & setting\" below.")
                        }
                    } else if (dme != null) {
                        buildString {
                            append("🛠 Tuning modules for ").append(label)
                                .append(" aren't built yet. They work on MS45.0 456BO (X3 / Z4) and 456BN (E60), and MS45.1 457LO and 457LN (US E60) so far. Until then, load an XDF for your software under \"Every map & setting\" below.")
                        }
                    } else if (page.ms41Image() != null) {
                        buildString {
                            append("🛠 There are no tuning modules for ").append(label)
                            append(": VaneWorks has maps and modules for MS41 1429861, 7505858, 1437806 / 1440176 and 1437804 only.")
                        }
                    } else {
                        buildString {
                            append("🛠 Tuning modules for ").append(label).append(" are being built.")
                            if (is43x) append(" They're ready on 430069, the newest MS43 software, so updating the DME to 430069 unlocks them: connect on the Read step and tap ⬆ Update to 430069 now.")
                            append(" Until then, every map and setting for your ").append(label).append(" is under \"Every map & setting\" below.")
                        }
                    }
                    row.applyTone(status, msg, Tone.QUIET)
                    status.visibility = View.VISIBLE
                } else if (t == null) {
                    status.visibility = View.GONE
                } else if (x == null) {
                    // A load error takes priority over the loading state. The "no maps yet"
                    // warning shows only when there is no error, no loaded XDF and nothing
                    // loading.
                    val err = root.tunePage.xdfLoadError
                    if (err != null) row.applyTone(status, "Couldn't load the maps for this software ($err).", Tone.BAD)
                    else if (root.tunePage.loadedXdf != null || root.tunePage.loading)
                        row.applyTone(status, "Loading the maps for your software…", Tone.BUSY)
                    else row.applyTone(status, "No maps for this software yet. Load an XDF under \"Every map & setting\" to use the modules.", Tone.WARN)
                    status.visibility = View.VISIBLE
                } else {
                    // A lock message stops the list from being built. The extra hint about picking
                    // an XDF is added only when the message doesn't already ask to read the car
                    // again.
                    val lockMsg = page.tuneListener.currentTune.lockMessage()
                    if (lockMsg != null) {
                        row.applyTone(status, "🔒 Modules are locked. $lockMsg" +
                            if (!lockMsg.contains("Read the car again")) " Pick the matching XDF (or confirm) under \"Every map & setting\"." else "", Tone.WARN)
                        status.visibility = View.VISIBLE
                    } else {
                        val version = t as? TuneData2
                        // This is true whenever the tune is not a TuneData2 or its firmware is
                        // anything other than MS43X001.
                        val blankM43x = version?.getFirmware() != Firmware.MS43X001
                        val src = if ((if (root.connection == null) AppState.activeDme else null) == null
                            && page.ms41Image() == null && root.connection !is Ms42TuneFile
                            && page.mssImage() == null
                        ) page.modSource else "both"
                        // Each module is checked once, and its reason is reused for filtering and
                        // for the cards.
                        val evaluated = (page.moduleCountLoader.a() as List<ModuleDefinition>).map { d -> d to ModChecker.whyNotApplicable(d, t, x) }
                        // In "stock" mode, only applicable modules that are not MS43X are shown.
                        // In "x" mode, MS43X modules that are not applicable are still shown with
                        // the firmware-needed reason when blankM43x is true, so they can be seen
                        // but not used. Any other source shows every applicable module.
                        val visible = evaluated.mapNotNull { (d, reason) ->
                            val applicable = reason != "Not for this software" && reason != "Not in this definition"
                            when (src) {
                                "stock" -> if (!TuningModulesPanel.isMs43x(d) && applicable) d to reason else null
                                "x" -> if (TuningModulesPanel.isMs43x(d)) {
                                    if (applicable) d to reason
                                    else if (blankM43x) d to "Needs the MS43X custom firmware"
                                    else null
                                } else null
                                else -> if (applicable) d to reason else null
                            }
                        }
                        // The empty message names the chosen source so the user can tell the
                        // filter hid everything.
                        if (visible.isEmpty()) {
                            row.applyTone(status,
                                if (src == "x") "No MS43X modules for this software."
                                else if (src == "stock") "No stock modules for this software."
                                else "No modules for this software yet.", Tone.WARN)
                            status.visibility = View.VISIBLE
                        } else {
                            status.visibility = View.GONE
                            // The key hint was hidden near the start of the rebuild. It shows
                            // again only when there is at least one visible module and no
                            // registration.
                            if (!root.hasRegistration()) keyHint.visibility = View.VISIBLE
                            // The retired-module rows are built only on the "All" filter and only
                            // for the MS430069 and MS43X001 firmwares.
                            if (page.filter == "All" && version != null
                                && (version.getFirmware() == Firmware.MS430069 || version.getFirmware() == Firmware.MS43X001)
                            ) {
                                // The stock match is looked up once and shared by every
                                // retired-module check and switch-off button below.
                                val stock = TuneBuilder.findMatchingStock(version, page.headerLoader.a() as List<DataBlock>)
                                // An XdfFile is passed only for MS43X001. A module whose check
                                // throws is left out instead of stopping the rebuild.
                                val retired = (page.tuneNameLoader.a() as List<ModuleDefinition>).mapNotNull { mod ->
                                    try {
                                        CsvLogParser.checkSwitchOff(mod, version, x, stock,
                                            if (version.getFirmware() == Firmware.MS43X001) page.statusLoader.a() as XdfFile? else null)
                                    } catch (e: Exception) {
                                        null
                                    }
                                }
                                // The retired rows go into the footer container before any
                                // category heading or module card, so they always appear above the
                                // list.
                                for (r in retired) {
                                    val mod = r.module
                                    page.footerContainer.addView(row.newRow().apply {
                                        background = row.roundedBackground(ThemeColors.surfaceAlt, 16,
                                            ThemeColors.cautionAmber, stroke = 2)
                                        contentDescription = "retired_${mod.id}"
                                        addView(row.textView(mod.title, 16.5f, ThemeColors.textPrimary, bold = true))
                                        addView(row.textView("Removed from VaneWorks (emissions). You can switch it off.",
                                            13.5f, ThemeColors.cautionAmber, bold = true), row.marginLp(2))
                                        // Only an active retired module gets the switch-off
                                        // button, which runs UiActionTask with kind 9. Otherwise,
                                        // the check's own label is shown, or the default text when
                                        // that label is null.
                                        if (r.active) {
                                            addView(row.button("Switch it off", ThemeColors.secondaryOrange, 44,
                                                app.tasks.UiActionTask(mod, page, version, x, stock, 9)::a
                                            ).apply { layoutParams = row.marginLp(8).apply { height = row.dp(44) } })
                                        } else {
                                            addView(row.label(r.label ?: (
                                                "There's no BMW stock tune for this car in VaneWorks to put it back from, so it can't be switched off here. Every map & setting below still lets you change it."),
                                                12.5f, ThemeColors.textSecondary), row.marginLp(4))
                                        }
                                    }, row.marginLp(8))
                                }
                            }
                            // Holds the last category given a heading. It is shared with card() so
                            // that each new category in the sorted list gets exactly one heading.
                            var lastCat = ""

                            fun card(d: ModuleDefinition, reason: String?) {
                                // Headings are added only on the "All" filter. A single-category
                                // filter shows bare cards.
                                if (page.filter == "All" && d.category != lastCat) {
                                    lastCat = d.category
                                    page.footerContainer.addView(
                                        android.widget.TextView(root).apply {
                                            this.text = lastCat
                                            textSize = 18f
                                            typeface = GaugeFonts.unitFont
                                            setTextColor(ThemeColors.textPrimary)
                                            setPadding(row.dp(2), row.dp(16), 0, row.dp(2))
                                        })
                                }
                                page.footerContainer.addView(page.buildModuleCard(d, reason, t, x), row.marginLp(8))
                            }
                            // Modules in the "512k" section are taken out here. They add no
                            // category chips and are shown only in their own section at the end.
                            val (b512, rest) = visible.partition { (d, _) -> d.section == "512k" }
                            val categories = listOf("All") + rest.map { (d, _) -> d.category }.distinct()
                            // A saved filter whose category no longer has visible modules resets
                            // to "All", so the list is never left empty by a stale chip.
                            if (page.filter !in categories) page.filter = "All"
                            for (c in categories) {
                                // Category chips call SourceSetter with mode 1, unlike the source
                                // chips, which use mode 0.
                                page.headerRow.addView(row.chip(c, page.filter == c, ThemeColors.secondaryOrange, 0f, SourceSetter(page, c, 1)::invoke).apply {
                                    layoutParams = android.widget.LinearLayout.LayoutParams(-2, -2).apply {
                                        rightMargin = row.dp(6)
                                    }
                                    setPadding(row.dp(14), row.dp(6), row.dp(14), row.dp(6))
                                })
                            }
                            // The sort is by chip position, and sortedBy keeps the original order
                            // within a category. For example, with categories [All, Fuel, Idle],
                            // every Fuel card comes before any Idle card, so each heading appears
                            // once.
                            for ((d, reason) in rest.filter { (d, _) -> page.filter == "All" || d.category == page.filter }.sortedBy { (d, _) -> categories.indexOf(d.category) }) {
                                card(d, reason)
                            }
                            if (b512.isNotEmpty() && page.filter == "All") {
                                // If the preference can't be read, the section is treated as
                                // closed.
                                val open = try { root.prefs.getBoolean("mod512Open", false) } catch (e: Exception) { false }
                                // Only modules with no reason that evaluate as ON are counted. For
                                // example, 12 patches with 3 on gives "12 patches … · 3 on", and
                                // with none on the count is left out.
                                val onCount = b512.count { (d, reason) -> reason == null && ModChecker.evaluateState(d, t, x) == ModState.ON }
                                page.footerContainer.addView(row.newRow().apply {
                                    background = row.roundedBackground(ThemeColors.surfaceAlt, 16,
                                        ThemeColors.alertRed, stroke = 2)
                                    contentDescription = "mod512"
                                    isClickable = true
                                    // The listener gets the current open state, and the arrow
                                    // below shows that same state.
                                    setOnClickListener(Mod512ToggleListener(page, open))
                                    addView(row.newRow().apply {
                                        addView(row.textView("512K file patches", 17f, ThemeColors.textPrimary, bold = true),
                                            android.widget.LinearLayout.LayoutParams(0, -2, 1f))
                                        addView(row.textView(if (open) "▲" else "▼", 17f, ThemeColors.alertRed, bold = true))
                                    })
                                    // The EWS note is added only when a module with id
                                    // "ews_delete" is among the 512K patches.
                                    val ews = if (b512.any { (d, _) -> d.id == "ews_delete" }) ", EWS delete included" else ""
                                    addView(row.label("${b512.size} patches from the MS4x community patchlist" + ews +
                                        (if (onCount > 0) " · $onCount on" else "") +
                                        ". They change the DME's program, so they need a full 512K read and a FULL flash.",
                                        12.5f, ThemeColors.textSecondary))
                                }, row.marginLp(18))
                                // When the section is open, its cards are sorted by category name
                                // ignoring case, and a smaller heading is added at each change of
                                // category.
                                if (open) {
                                    var for512Cat = ""
                                    for ((d2, reason2) in b512.sortedBy { (d2, _) -> d2.category.lowercase() }) {
                                        if (d2.category != for512Cat) {
                                            for512Cat = d2.category
                                            page.footerContainer.addView(android.widget.TextView(root).apply {
                                                text = for512Cat
                                                textSize = 16f
                                                typeface = GaugeFonts.unitFont
                                                setTextColor(ThemeColors.textPrimary)
                                                setPadding(row.dp(2), row.dp(10), 0, row.dp(2))
                                            })
                                        }
                                        page.footerContainer.addView(page.buildModuleCard(d2, reason2, t, x), row.marginLp(8))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached by kinds 0, 6 and the rebuild, and by every rebuild path, including
        // those that stop early at a status message.
        return Unit
    }
}
