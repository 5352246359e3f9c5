package com.zalrelia.core

import java.util.Locale
import kotlin.math.abs

/**
 * Builds swap tunes from the bundled stock 430069 tunes, and reads a car's tune back into the
 * swap selection it most likely matches. The swaps covered are injectors, the MAF sensor, the
 * intake cam and the intake manifold, optionally on top of another engine's tune.
 */
class TuneBuilder private constructor() { companion object {

    /** Car-specific settings carried over from the car's own tune: XDF title to report label. */
    @JvmField val features = listOf(
        "" to "speedo / road speed pulses",
        "" to "top speed (manual)",
        "c_vs_max_at_1" to "top speed (auto)",
        "" to "O2 sensor layout",
        "" to "leak-check pump (DMTL)",
        "" to "secondary air pump",
        "" to "",
        "" to "radiator outlet temp check",
        "" to "exhaust flap",
        "" to "electric fan",
        "" to "check engine light",
        "" to "check engine light (EU2)"
    )

    /** Features that are set back to the car's stock value when the car's tune had them changed. */
    val keepStockTitles = setOf("", "", "", "", "", "", "")

    /** Fuel tables scaled for a different injector flow. */
    val fuelTableTitles = listOf("", "", "", "", "", "", "", "", "", "", "")

    /** MAF tables copied from the donor stock tune. */
    val mafTitles = listOf("", "", "")

    /** Injector dead-time tables. */
    val deadTimeTitles = listOf("", "")

    /** DISA (intake flap) settings. */
    val disaTitles = listOf("", "", "", "")

    /**
     * Builds the DME-side tune for a swap.
     *
     * @param xdf XDF description of the tune.
     * @param stock bundled stock tunes; the one matching the stock engine of [swaps] is the base.
     * @param swaps engine, MAF, injectors, cams and intake manifold.
     * @param model chassis name preferred when picking a stock tune.
     * @param slotSignature text preferred in the key of the picked stock tune.
     * @param car this car's own tune, or null. Its car-specific settings are carried over and
     * every change is reported.
     * @param patches installed DME patches; on a 430069 car the ones already active in its tune
     * are carried over to the new tune.
     */
    @JvmStatic fun buildTune(
        xdf: XdfFile, stock: List<DataBlock>, swaps: SwapSelection,
        model: String?, slotSignature: String?, car: TuneData2?,
        patches: List<ModuleDefinition>
    ): DmeSession {
        val maf = swaps.maf; val cam = swaps.cam; val inj = swaps.injCc
        val engine = swaps.engine
        val effective = swaps.overrideEngine ?: engine
        val base = findStockTune(stock, model, slotSignature, effective.stockEngine)
        // Mutable working copy, start from the engine's own stock tune, so any table the swap
        // doesn't touch is left at stock.
        var tune = TuneData2(base.bytes.copyOf())
        val notes = mutableListOf<String>()
        val warnings = mutableListOf<String>()

        notes += "Started from the stock ${TuneReport.describeCar(base.key)} tune (430069)"

        // The engine's own note goes into the warnings, unless another engine's tune is used.
        val note = engine.note.takeIf { it.isNotEmpty() && swaps.overrideEngine == null }
        if (note != null) warnings += note

        // Another engine's tune on this engine: its air model and VANOS targets come along, so
        // the user is told to check the fuel trims and VANOS after the first drive.
        if (swaps.overrideEngine != null && swaps.overrideEngine != engine)
            warnings += "This is the ${effective.label} tune on your ${engine.label}: its air model and VANOS targets are for the ${effective.label}. Fuel is measured by the MAF, so it runs right, but log the fuel trims and VANOS intake target vs actual, and read codes, after the first drive."

        fun donor(state: String): DataBlock = findStockTune(stock, model, slotSignature, state)

        // MAF.
        if (maf != effective.maf) {
            val d = donor(if (maf == Swaps.Maf.B30) "" else "")
            val s = TuneData2(d.bytes)
            val n = mafTitles.count { t -> copyTableData(s, tune, xdf, t) }
            if (n < 1) error("Couldn't move the MAF table.")
            notes += "MAF table set for ${maf.note}"
        }

        // Injectors: fuel tables scale to the new flow rate.
        if (inj != effective.injCc) {
            if (inj !in 100..1500) throw IllegalArgumentException("Injector flow $inj cc/min doesn't look right.")
            val ratio = effective.injCc.toDouble() / inj
            val n = fuelTableTitles.count { t ->
                val v = xdf.findByTitle(t) as? GridModel ?: return@count false
                val rr = v.readValues(tune) ?: return@count false
                for (r in rr.indices) for (c in rr[r].indices)
                    v.writeValue(tune, r, c, rr[r][c] * ratio)
                true
            }
            if (n < 8) error("Only $n of the ${fuelTableTitles.size} fuel tables were found.")
            notes += String.format(Locale.US,
                "Fuel tables scaled \u00d7%.3f for %d cc/min injectors (stock %d cc/min)",
                ratio, inj, effective.injCc)

            // Dead time: the two stock injector sizes take it from the stock tune that uses them;
            // any other injector keeps the stock dead time and gets a warning.
            when (inj) {
                237 -> {
                    for (t in deadTimeTitles) copyTableData(TuneData2(donor("").bytes), tune, xdf, t)
                    notes += "Injector dead time from the stock M54B25 tune (same injectors)"
                }
                254 -> {
                    for (t in deadTimeTitles) copyTableData(TuneData2(donor("").bytes), tune, xdf, t)
                    notes += "Injector dead time from the stock M54B30 tune (same injectors)"
                }
                else -> warnings += "Custom injectors: the dead time is still the stock one. Put in your injectors' dead times (ip_ti_add_dly__vb) from their data sheet."
            }
        }

        // Intake manifold (DISA valve switching).
        if (swaps.manifold != null) {
            val std = if (effective == Swaps.Engine.M54B30) Swaps.Manifold.B30 else Swaps.Manifold.SMALL
            if (swaps.manifold != std) {
                val d = donor(swaps.manifold.stockEngine)
                val s = TuneData2(d.bytes)
                val n = disaTitles.count { t -> copyTableData(s, tune, xdf, t) }
                if (n < 2) error("Couldn't move the DISA settings.")
                notes += "DISA (intake flap) switching for the ${swaps.manifold.label}"
            }
        }

        // Intake cam constants.
        if (cam != effective.cam) {
            for ((t, v) in listOf(
                "" to cam.ini,
                "" to cam.op,
                "" to cam.cor
            )) {
                val e = xdf.findByTitle(t) as? XdfConstant ?: error("Couldn't find $t.")
                e.setValue(tune, v)
            }
            notes += "Intake cam settings for the ${cam.label}"
            // With an engine override the VANOS targets are already that engine's.
            if (swaps.overrideEngine == null) warnings += "The VANOS targets are still the ${engine.label} ones. Log VANOS intake target vs actual and read codes after the first drive."
        }

        // Car-specific features: kept from the car's own tune when it is a recognized version.
        val carVersion = car?.version?.let { Regex("").find(it)?.value }
        if (car != null && carVersion == "") {
            val carBase = findMatchingStock(car, stock)
            val baseCopy = carBase?.bytes?.let { TuneData2(it.copyOf()) }
            // A feature only counts as kept when setValue actually wrote it.
            val kept = mutableListOf<Pair<String, String>>()
            val reverted = mutableListOf<String>()
            for ((title, label) in features) {
                val t = xdf.findByTitle(title) as? XdfConstant ?: continue
                val original = t.evaluate(car) ?: continue
                var keep = original
                if (title in keepStockTitles) {
                    val bb = baseCopy
                    keep = (if (bb != null) t.evaluate(bb) else null) ?: (t.evaluate(tune) ?: continue)
                    if (kotlin.math.abs(keep - original) > 1e-9) reverted += label else keep = original
                }
                // Already at the target value means there's nothing to report as kept.
                val cur = t.evaluate(tune)
                if (t.setValue(tune, keep) && (cur == null || keep != cur) && !reverted.contains(label))
                    kept += title to label
            }
            if (kept.isEmpty())
                notes += "Your car's speedo, top speed and emissions settings already match"
            else
                notes += "Kept from your car's tune: " + kept.joinToString { it.second }
            if (reverted.isNotEmpty())
                notes += "Set to BMW stock for your car (your tune had them changed): " + reverted.joinToString()
        } else if (car == null) warnings += "No tune from this car is loaded, so its speedo pulses, top speed and emissions settings are the ${base.key.replace('_', ' ')} ones."
        else warnings += "Your car's tune is ${car.version.substringAfter("").substringBefore("")}, not 430069, so its speedo, top speed and emissions settings can't be carried over: they're the ${base.key.replace('_', ' ')} ones."

        // Installed DME patches: those already active in the car's tune are carried over. From a
        // full 512K read the car's whole image is the result, with the new calibration put in it;
        // from a 64K file only the tune-area bytes can come along.
        if (car != null) {
            val carCopy = car.data  // the CAR's 430069
            if (car.getFirmware() == Firmware.MS430069) {
                val sparse = patches.filter { pm ->
                    pm.needs512k && "" in pm.firmwares && bytesEditsAll(pm).isNotEmpty() }
                if (sparse.isNotEmpty()) {
                    val flash512 = car.layout == TuneFile.Layout.FULL_512K
                    // A patch is active when every edit the car has an offset for holds the
                    // patch's bytes. From a 64K file its edits must also be all in the car's
                    // file or somewhere in the new tune.
                    val active = sparse.filter { pm ->
                        val cur = bytesEditsAll(pm).filter { car.toOffset(it.offset!!) != null }
                        val installed = if (cur.isEmpty()) null else cur.all { ed ->
                            val b = TableEngine.hexToBytes(ed.value as String)
                            val o = car.toOffset(ed.offset!!)!!
                            o + b.size <= carCopy.size && b.indices.all { c -> carCopy[o + c] == b[c] }
                        }
                        installed == true && (flash512
                            || bytesEditsAll(pm).all { car.toOffset(it.offset!!) != null }
                            || bytesEditsAll(pm).any { tune.toOffset(it.offset!!) != null })
                    }
                    val flash = tune.data  // the NEW engine's working copy
                    for (pm in active) for (ed in bytesEditsAll(pm)) {
                        val o = car.toOffset(ed.offset!!) ?: continue
                        val v = tune.toOffset(ed.offset) ?: continue
                        val b = TableEngine.hexToBytes(ed.value as String)
                        System.arraycopy(carCopy, o, flash, v, b.size)
                    }

                    // Table rescales of the patches (e.g. the MAF hack) only on a full read.
                    if (flash512) for (pm in active) {
                        val rescales = (pm.edits as List<Cell>).filter { it.kind == "table_rescale"
                            && (it.target == "" || it.target == "both") }
                        for (ed in rescales) {
                            val grid = xdf.tables.firstOrNull { it.title == ed.table } ?: continue
                            val factor = (ed.value as? Number)?.toDouble()
                                ?: (ed.value as? String)?.toDoubleOrNull() ?: continue
                            val values = grid.readValues(tune) ?: continue
                            for (r in values.indices) for (c in values[r].indices)
                                grid.writeValue(tune, r, c, values[r][c] * factor)
                        }
                    }

                    if (!flash512) {
                        if (active.isNotEmpty())
                            notes += "Kept the tune-area settings of: " + active.joinToString { it.title }
                        warnings += "This is built from a 64K file, which doesn't show the DME's program. If the DME has program patches (MAF hack, launch control, EWS delete...), open a full 512K read of it first and build again, so they're kept."
                    } else {
                        // The car's whole image with the new calibration region in it.
                        val full = carCopy.copyOf()
                        tune = TuneData2(full)
                        val n = minOf(flash.size, tune.descriptor.size)
                        System.arraycopy(flash, 0, full, tune.dataOffset, n)
                        notes += if (active.isEmpty()) "" else
                            "Full 512K file: your DME's program and its patches are kept: " +
                                active.joinToString { it.title } +
                                if (active.any { d -> (d.edits as List<Cell>).any { it.kind == "table_rescale" } })
                                    ". The MAF table is scaled for the MAF hack." else ""
                    }
                }
            }
        }

        // Fix the checksums and make sure every block is valid.
        TuneChecksums.fixChecksums(tune, tune)
        val broken = TuneChecksums.readAllBlocks(tune).filter { !it.isValid }
        if (broken.isNotEmpty()) error("Checksums don't match: ${broken.joinToString { it.name }}")

        return DmeSession(TuneData2(tune.data.copyOf()), base, ArrayList(notes), ArrayList(warnings))
    }

    /** Finds a stock 430069 tune for [engine], or throws. */
    private fun findStockTune(stock: List<DataBlock>, model: String?, slotSignature: String?,
                              engine: String) =
        findStockByEngine(stock, engine, model, slotSignature)
            ?: throw IllegalArgumentException("No stock 430069 tune for $engine.")

    /** A patch's byte edits that have an offset and a hex value. */
    private fun bytesEditsAll(m: ModuleDefinition) =
        (m.edits as List<Cell>).filter { it.kind == "bytes" && it.offset != null && it.value is String
            && (it.target == "" || it.target == "both") }

    // Reading a car's tune: which stock 430069 tune it came from, and which of our calibrations
    // match its swap state.

    /**
     * The stock tune this car's tune was derived from: the closest among the stock tunes whose
     * code matches the car's calibration region, else on a 430069 the closest of all stock
     * tunes, else null.
     */
    fun findMatchingStock(car: TuneData2, stock: List<DataBlock>): DataBlock? {
        val crc = TuneReport.readCalCode(
            car.data.copyOfRange(car.dataOffset, car.dataOffset + car.descriptor.size))
        stock.filter { it.checksum == crc }.takeIf { it.isNotEmpty() }?.let { return closestStockTune(car, it) }
        if (car.getFirmware() == Firmware.MS430069) return closestStockTune(car, stock)
        return null
    }

    /** The stock tune whose bytes match the car's calibration region in the most places. */
    @JvmStatic fun closestStockTune(car: TuneData2, stock: List<DataBlock>): DataBlock? {
        val a = car.data.copyOfRange(car.dataOffset, car.dataOffset + car.descriptor.size)
        fun score(e: DataBlock): Int {
            val b = e.bytes
            return (0 until minOf(a.size, b.size)).count { a[it] == b[it] }
        }
        return stock.maxByOrNull { score(it) }
    }

    /**
     * Copies a constant, or a table's cells and its axes (with any axis table they link to),
     * from a stock tune ([src]) into the working copy ([dst]).
     * Returns whether the values copied cleanly.
     */
    private fun copyTableData(src: TuneData2, dst: TuneData2, x: XdfFile, title: String): Boolean {
        return when (val v = x.findByTitle(title)) {
            is XdfConstant -> copyBytes(x, src, dst, v.data.address, v.data.sizeBytes())
            is GridModel -> {
                var ok = true
                // Each cell's (working copy, stock) offsets; CopyTask 1 copies the cells' bytes.
                val cells = ArrayList<Any>()
                for (r in 0 until v.rowCount()) for (c in 0 until v.colCount()) {
                    val so = v.addressOf(src, r, c)
                    val dof = v.addressOf(dst, r, c)
                    if (so != null && dof != null) cells.add(d.b_2(dof, so))
                    else ok = false
                }
                app.tasks.CopyTask(cells, src, dst, v.data.sizeBytes()).a()
                // The axes: a linked axis table is copied whole, an own axis element by element.
                val axes = listOf(
                    v.xAxis to v.colCount(),     // row axis runs along the columns
                    v.yAxis to v.rowCount()
                )
                for ((axis, count) in axes) {
                    axis ?: continue
                    axis.linkId?.let { lb ->
                        x.tableAt(lb.toInt())?.let { linked -> copyTableData(src, dst, x, linked.title) }
                    }
                    val ea = axis.data ?: continue
                    val stride = if (ea.minorStrideBits > 0) ea.minorStrideBits / 8
                                 else ea.sizeBytes()
                    for (i in 0 until count)
                        copyBytes(x, src, dst, ea.address?.let { it + i * stride }, ea.sizeBytes())
                }
                ok
            }
            else -> false
        }
    }

    private fun copyBytes(x: XdfFile, src: TuneData2, dst: TuneData2, address: Int?, size: Int): Boolean {
        val a = address ?: return false
        val srcOff = x.readValue(src, a, size) ?: return false
        val dstOff = x.readValue(dst, a, size) ?: return false
        System.arraycopy(src.data, srcOff, dst.data, dstOff, size)
        return true
    }

    /** The engine a stock tune key names, or null. */
    fun parseEngine(key: String): Swaps.Engine? {
        val parts = key.split(*charArrayOf())
        if ("" in parts) return Swaps.Engine.M54B30
        if ("" in parts) return Swaps.Engine.M52TUB28
        if ("" in parts) return Swaps.Engine.M54B22
        if ("" in parts) return Swaps.Engine.M54B25
        return null
    }

    /** The stock tune for [engine], preferring [model] and [slotSignature] matches. */
    fun findStockByEngine(stock: List<DataBlock>, engine: String, model: String?,
                          slotSignature: String?): DataBlock? {
        val state = stock.filter { engine in it.key.split(*charArrayOf()) }
        return state.firstOrNull { normalizedName(it) == model && slotSignature != null && slotSignature in it.key }
            ?: state.firstOrNull { normalizedName(it) == model }
            ?: state.firstOrNull { slotSignature != null && slotSignature in it.key && it.key.startsWith("") }
            ?: state.firstOrNull { it.key.startsWith("") }
            ?: state.firstOrNull()
    }

    private fun normalizedName(e: DataBlock): String =
        e.key.substringBefore('_') + (if ("_Compact_" in e.key) "_Compact" else "")

    /**
     * Figures out what to pre-select from a tune: the MAF and DISA settings by comparing tables
     * with two stock tunes, the injector from the fuel-table scale against the tune's stock base,
     * the cam from the intake-cam constant.
     */
    @JvmStatic fun analyze(x: XdfFile, stock: List<DataBlock>, car: TuneData2): SwapSet {
        val version = Regex("").find(car.version)?.value ?: car.version
        val base = closestStockTune(car, stock)
        val engine = base?.let { parseEngine(it.key) }
        val state = base?.key?.let { if ("_Compact_" in it) "E46_Compact" else it.substringBefore('_') }
        val vanos = base?.let { if ("" in it.key) "" else "" }

        val sa = findStockByEngine(stock, "", state, vanos)?.let { TuneData2(it.bytes) }
        val sb = findStockByEngine(stock, "", state, vanos)?.let { TuneData2(it.bytes) }

        fun <T> pick(title: String, a: T, b: T): T? = when {
            sameTableValues(car, sa, x, title) -> b
            sameTableValues(car, sb, x, title) -> a
            else -> null
        }

        val maf = pick("", Swaps.Maf.SMALL, Swaps.Maf.B30)

        // DISA: the first two settings all matching one stock tune decide the manifold.
        val manifold = when {
            disaTitles.take(2).all { pick(it, 0, 1) == 1 } -> Swaps.Manifold.B30
            disaTitles.take(2).all { pick(it, 0, 1) == 0 } -> Swaps.Manifold.SMALL
            else -> null
        }

        val cam = (x.findByTitle("") as? XdfConstant)?.evaluate(car)?.let { v ->
            Swaps.Cam.values().firstOrNull { abs(it.ini - v) < 0.5 }
        }

        val inj = if (base == null) null else {
            val d = x.findByTitle("") as? GridModel
            val cv = d?.readValues(car)
            val sv = d?.let { f -> f.readValues(TuneData2(base.bytes)) }
            if (cv == null || sv == null) null else {
                val ratios = cv.indices.flatMap { r ->
                    cv[r].indices.mapNotNull { c ->
                        if (sv[r][c] > 1.0) cv[r][c] / sv[r][c] else null
                    }
                }.sorted()
                // The median ratio times the base engine's injector flow, snapped to a stock
                // injector size when within 2%.
                if (ratios.isEmpty()) null else {
                    val estimated = (if (engine == Swaps.Engine.M54B30) 254 else 237) / ratios[ratios.size / 2]
                    val round = listOf(237, 254).firstOrNull { abs(estimated / it - 1) < 0.02 } ?: Math.round(estimated).toInt()
                    round
                }
            }
        }

        return SwapSet(version, engine, state, vanos, maf, inj, cam, manifold)
    }

    private fun sameTableValues(a: TuneData2, b: TuneData2?, x: XdfFile, title: String): Boolean {
        val v = x.findByTitle(title) as? GridModel ?: return false
        val va = v.readValues(a) ?: return false
        val vb = v.readValues(b ?: return false) ?: return false
        return va.size == vb.size && va.indices.all { r ->
            val ra = va[r]
            val rb = vb[r]
            ra.size == rb.size && ra.indices.all { c -> abs(va[r][c] - vb[r][c]) < 1e-6 }
        }
    }
}}
