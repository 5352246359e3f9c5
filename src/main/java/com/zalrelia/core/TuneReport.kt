/*
 * Builds a readable report on a loaded tune as an ordered list of titled sections, each holding
 * label/value pairs. buildReport reads the calibration code from the tune region and matches it
 * against the stock data blocks. It then collects firmware, checksum and programming-record facts,
 * and adds setup facts only when an XDF definition is supplied; those go through readNumber and
 * readFlag, which look up constants by title. describeCar turns underscore-separated car codes
 * into readable text using the two read-only name maps, and the object keeps no other state.
 */
package com.zalrelia.core

object TuneReport {

    fun buildReport(
        ctx: TuneData2,
        defs: XdfFile?,
        oem: List<DataBlock>,
        connectedDme: String?,
    ): MutableList<ReportSection> {
        // The tune region is descriptor.size bytes starting at dataOffset; copyOfRange throws if
        // that range runs past the end of data.
        val calBytes = ctx.data.copyOfRange(ctx.dataOffset,
            ctx.dataOffset + ctx.descriptor.size)
        val car = readCalCode(calBytes)
        val idents = arrayListOf<Pair<String, String>>()

        // Stock blocks are matched by comparing their checksum with the calibration code text, so
        // several blocks can match and all of them are listed.
        val identifyingFiles = oem.filter { it.checksum == car }
        // Only for this firmware is the single most similar stock block reported, scored by
        // byte-for-byte agreement.
        if (ctx.getFirmware() == Firmware.MS430069) {
            fun bios430Identical(f: DataBlock): Double {
                var same = 0
                // Indexes f.bytes with calBytes indices, so each stock block must be at least as
                // long as the tune region. For example, 1500 equal bytes out of 2000 scores 75.0.
                for (i in calBytes.indices) if (calBytes[i] == f.bytes[i]) same++
                return 100.0 * same / calBytes.size
            }
            // With an empty stock list, maxByOrNull yields null and no entry is added.
            val closest = oem.map { Pair(it, bios430Identical(it)) }.maxByOrNull { it.second }
            if (closest != null) {
                // The "untouched stock" label needs more than 99.99. A score of 99.96 prints as
                // "100.0% identical" without the label.
                idents.add("Closest stock tune" to listOf(
                    describeCar(closest.first.key),
                    "%.1f%% identical".format(closest.second) + if (closest.second > 99.99) " (untouched stock)" else "",
                ).joinToString("\n"))
            }
        }
        if (identifyingFiles.isNotEmpty()) {
            // Both label texts head the same list of matching stock cars; only the wording depends
            // on the firmware.
            val label = if (ctx.getFirmware() == Firmware.MS43X001) "Built from stock"
            else "Calibration code $car fits"
            idents.add(label to identifyingFiles.joinToString("\n") {
                describeCar(it.key)
            })
        } else {
            // With no match, the raw seven-character code is shown instead.
            idents.add("Calibration code" to car)
        }

        val calibration = idents
        val firmware = arrayListOf<Pair<String, String>>()
        // The calibration id is trimmed, and only its last 16 characters are kept for display.
        firmware.add("Software" to "${ctx.getFirmware().label} (${
            ctx.calibrationId.trim().toString().takeLast(16)})")

        val layoutNote = when (ctx.layout) {
            TuneFile.Layout.FULL_512K -> "Full 512K (boot + program + tune)"
            else -> "${ctx.layoutName} (tune only)"
        }
        firmware.add("File" to layoutNote)

        val blocks = Checksums.readAllBlocks(ctx)
        // Counts invalid blocks. For example, 1 bad of 3 gives "1 of 3 need fixing".
        val sumNote = if (blocks.any { !it.isValid }) {
            val bad = blocks.count { !it.isValid }
            "$bad of ${blocks.size} need fixing (done automatically on save / flash)"
        } else {
            "All ${blocks.size} OK"
        }
        firmware.add("Checksums" to sumNote)

        (ctx as? Ms42TuneFile)?.checksumBypassStatus()?.let { note ->
            val text = note.removePrefix("Checksum bypass: ").let {
                // After the prefix is stripped, the first letter is capitalized, so "Checksum
                // bypass: active" becomes "Active".
                it.replaceFirstChar { c -> c.uppercase() } }
            firmware.add("Checksum bypass" to text)
        }

        if (connectedDme != null) {
            firmware.add("Connected DME" to connectedDme)
        }

        // The programming record is only read for Ms42 files, and readProgrammingRecord also
        // requires a full 512K image.
        val progRecord = (ctx as? Ms42TuneFile)?.let { readProgrammingRecord(it) }

        val engine = arrayListOf<Pair<String, String>>()
        progRecord?.let { rec ->
            rec.siemensHw?.let { engine.add("Siemens hardware" to it) }
            rec.softwareNumber?.let {
                engine.add("Software number" to it.toString())
            }
            rec.serviceNumber?.let {
                engine.add("Service number" to it.toString())
            }
            rec.assemblyNumber?.let {
                engine.add("Assembly number" to it.toString())
            }
            // The caveat is attached only when a software number was found.
            if (rec.softwareNumber != null) {
                engine.add("Note" to
                    "From the DME's programming record. Dealers didn't always update it after a service.")
            }
        }


        val setup = arrayListOf<Pair<String, String>>()
        // Without a definition file, no setup facts can be read and the section is omitted.
        defs?.let { d ->
            val loadMode = readNumber(d, ctx, "c_conf_load")
            if (loadMode != null) {
                // toInt truncates toward zero, so a stored value of 1.7 is reported as MAF.
                val modeText = when (loadMode.toInt()) {
                    0 -> "MAP sensor (speed density)"
                    1 -> "MAF (air flow meter)"
                    2 -> "Alpha-N (throttle angle)"
                    else -> "Mode ${loadMode.toInt()}"
                }
                setup.add("Load sensing" to modeText)
            } else {
                // A definition lacking this constant is reported as the stock MAF setup.
                setup.add("Load sensing" to "MAF (air flow meter), stock")
            }

            readNumber(d, ctx, "c_conf_bc")?.let { v ->
                setup.add("Boost control" to when (v.toInt()) {
                    0 -> "Off (wastegate spring only)"
                    1 -> "Fixed duty cycle"
                    2 -> "Closed loop"
                    else -> "Mode ${v.toInt()}"
                })
            }
            readNumber(d, ctx, "c_inj_flow")?.let {
                setup.add("Injector size set in tune" to "%.0f cc/min".format(it))
            }
            // Titles are matched by substring. Every cell of every matching table is flattened,
            // and the highest value across all of them is shown.
            val revTables = d.tables.filter { it.title.contains("id_n_max_max") }
            val revPeaks = revTables.mapNotNull { t ->
                t.readValues(ctx)?.flatMap { it.toList() }?.maxOrNull()?.let { Pair(t.title, it) }
            }
            revPeaks.maxByOrNull { it.second }?.let { (_, rpm) ->
                setup.add("Rev limiter" to "%.0f rpm".format(rpm))
            }
            // Only exactly 1 reads as ignition cut; any other value is reported as fuel cut.
            readNumber(d, ctx, "c_conf_n_max")?.let { v ->
                setup.add("Limiter style" to
                    if (v.toInt() == 1) "Ignition cut" else "Fuel cut")
            }

            // Both helpers add nothing when the constant is absent or cannot be evaluated, so
            // unsupported features simply do not appear.
            fun flag(label: String, sym: String, note: (String) -> String) {
                readFlag(d, ctx, sym)?.let { state ->
                    setup.add(label to note(state))
                }
            }
            fun onOff(label: String, sym: String, onText: String, offText: String) {
                readFlag(d, ctx, sym)?.let { state ->
                    setup.add(label to if (state == "On") onText else offText)
                }
            }
            flag("Flex fuel sensor", "c_conf_ff") { it }
            flag("Launch control", "c_conf_lc") { it }
            flag("No-lift shift", "c_conf_nls") { it }
            flag("Rolling anti-lag", "c_conf_ral") { it }
            flag("M cluster shift lights", "c_conf_icl") { it }
            onOff("DMTL leak-check pump", "c_conf_dmtl", "Fitted", "Not used")
            onOff("Secondary air pump", "c_conf_sap", "Fitted", "Not used (or auto-learn)")
            onOff("Electric cooling fan", "c_conf_ecf", "Fitted", "Not used")
            onOff("Exhaust flap", "c_conf_ef", "Fitted", "Not used")
            // Only the exact value 0xA5 counts as disabled; every other value reads as active.
            readNumber(d, ctx, "lc_swi_cal_mon_cks")?.let { v ->
                setup.add("Calibration monitor check" to
                    if (v.toInt() == 0xA5) "Disabled" else "Active")
            }
        }

        // These two sections always come first and are present even when their lists are sparse.
        val sections = mutableListOf(
            ReportSection("The car", calibration),
            ReportSection("Engine computer", firmware),
        )
        // The optional sections are appended only when they gathered at least one entry.
        engine.takeIf { it.isNotEmpty() }?.let {
            sections.add(ReportSection("Programming record", it))
        }
        setup.takeIf { it.isNotEmpty() }?.let {
            sections.add(ReportSection("Tune setup", it))
        }
        return sections
    }

    /** Same as [buildReport]. */
    @JvmStatic fun summarize(ctx: TuneData2, defs: XdfFile?, oem: List<DataBlock>, connectedDme: String?) =
        buildReport(ctx, defs, oem, connectedDme)


    private fun readProgrammingRecord(ctx: Ms42TuneFile): BootInfo? {
        if (ctx.layout != TuneFile.Layout.FULL_512K) return null
        // Record slots lie 46 bytes apart; they are probed from the last one down.
        val base = (13 downTo 0).map { (it * 46) + (0x3C00 + 0x4A) }
        // The chosen slot is the highest one whose program number at offset 16 reads as non-null.
        // If none does, every numeric field stays null.
        val resolved = base.firstOrNull {
            ctx.readProgramNumber(it + 16) != null
        }
        fun field(off: Int): Int? =
            if (resolved != null) ctx.readProgramNumber(resolved + off) else null

        // The hardware part number comes from 12 ASCII bytes at 0x3F80, cut at the first hyphen,
        // and is kept only if it matches partNumberPattern.
        val siemens = String(ctx.data, 0x3F80, 12, Charsets.US_ASCII).substringBefore('-')
            .takeIf { Ms42TuneFile.partNumberPattern.matches(it) }

        return BootInfo(
            siemens,
            field(16),
            field(22),
            field(26),
        ).takeUnless {
            // A record with no field found at all is reported as null, so no programming-record
            // section is shown.
            it.siemensHw == null && it.softwareNumber == null &&
                    it.serviceNumber == null && it.assemblyNumber == null
        }
    }


    /**
     * Uses the first constant whose title equals the name exactly. Returns null when no such
     * constant exists or its evaluation gives null.
     */
    fun readNumber(defs: XdfFile, ctx: TuneData2,
                   name: String): Double? =
        defs.constants.firstOrNull { it.title == name }?.evaluate(ctx)

    /**
     * A value of 0.5 or more reads as "On", so 0.4 is "Off" and 1.0 is "On".
     */
    fun readFlag(defs: XdfFile, ctx: TuneData2,
                 name: String): String? =
        readNumber(defs, ctx, name)?.let { if (it >= 0.5) "On" else "Off" }

    // The calibration code is the seven characters after the first byte.
    @JvmStatic fun readCalCode(cal: ByteArray): String =
        String(cal, 1, 7, Charsets.US_ASCII)

    /**
     * Keys are the leading car-code token, plus the synthetic key E46_Compact that describeCar
     * builds.
     */
    val ModelNames = mapOf(
        "E46" to "3 Series (E46)",
        "E46_Compact" to "3 Series Compact (E46/5)",
        "E36Z3" to "Z3 (E36/7)",
        "E39" to "5 Series (E39)",
        "E53" to "X5 (E53)",
    )

    val EngineNames = mapOf(
        "M54B22" to "2.2 L inline-six (M54B22)",
        "M54B25" to "2.5 L inline-six (M54B25)",
        "M54B30" to "3.0 L inline-six (M54B30)",
        "M52TUB28" to "2.8 L inline-six (M52TU B28)",
    )


    /**
     * For example, "E46_Compact_M54B25_EU4_LHD" becomes "3 Series Compact (E46/5) · 2.5 L
     * inline-six (M54B25) · Europe (EU4), left-hand drive".
     */
    @JvmStatic fun describeCar(carCode: String): String {
        val parts = carCode.split('_')
        // The compact body is recognised only when "Compact" is the second token.
        val model = if (parts.elementAtOrNull(1) == "Compact") "E46_Compact" else parts[0]
        // Unknown models fall back to the raw first token.
        val modelName = ModelNames[model] ?: parts[0]
        val engine = parts.firstOrNull { EngineNames.containsKey(it) }
            ?.let { EngineNames[it] } ?: ""
        // Tokens are tested in order, so US wins over EU4, which wins over EU2.
        val market = when {
            "US" in parts -> "US / North America"
            "EU4" in parts -> "Europe (EU4)"
            "EU2" in parts -> "Europe (EU2)"
            else -> ""
        }
        val steering = when {
            "RHD" in parts -> ", right-hand drive"
            "LHD" in parts -> ", left-hand drive"
            else -> ""
        }
        // Blank parts are dropped. If only the steering is known, the last part starts with ", ".
        return listOf(modelName, engine, market + steering)
            .filter { it.isNotBlank() }
            .joinToString(" \u00b7 ")
    }

    /** Same as [describeCar]. */
    @JvmStatic fun modelName(carCode: String): String = describeCar(carCode)
}
