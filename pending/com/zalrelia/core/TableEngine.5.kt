package com.zalrelia.core

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Evaluates slider values and on/off state of controls against a ROM image.
 */
object TableEngine {

    /** Source of the serialized table cache read by [tableMap]. */
    @Volatile
    @JvmField
    var activeSource: b.x? = null

    /** Parsed table cache: key from the context's extras, then table name, to cell values. */
    @Volatile
    @JvmField
    var sharedCache: HashMap<String, Map<String, DoubleArray>>? = null

    @JvmField
    val cache = ConcurrentHashMap<Any, Any>()

    @JvmField
    val weakCache = WeakHashMap<Any, Any>()

    /** Known unit symbols. */
    @JvmField
    val unitSymbols: Set<String> = e.j0.n0(arrayOf("rpm", "km/h", "\u00b0C"))

    // ─── computeValue ──────────────────────────────────────────────────────────────

    /**
     * Computes the live slider number shown to the user, or null when it can't be read.
     */
    fun computeValue(
        m:   Control,
        i: RomImage,
        xdf: XdfFile
    ): Double? {
        val det = m.slider ?: return null
        val tgt = det.targets
        val default       = det.defaultFrom

        // Usable targets backed by tune tables: read the tuned table directly.
        val key1 = tgt.any { isUsable(it) } &&
                   tuneTables(m, i, xdf).isNotEmpty()
        // In this case the result of readTable is returned as is, even when it is null, and no
        // other route is tried.
        if (key1) { return readTable(m, i, xdf)?.value }

        // Usable target bound to the slider: evaluate its table at the stock value and slider stops.
        val tableTarget = tgt.firstOrNull {
            it.defaultFrom == default &&
                isUsable(it)
        }
        if (tableTarget != null) {
            val table = resolveTarget(xdf, tableTarget) as? Table
            if (table != null) {
                val list = e.q_2.D0(e.q_2.S0(listOf(stockValue(tableTarget)), sliderStops(det)))
                val h = evaluateTable(tableTarget, table, i, list, null)
                if (h != null) return h.value
            }
            // Once a bound target exists, a failed table lookup or evaluation returns null instead
            // of falling through to the axis or table routes.
            return null
        }

        // Axis named like the slider: convert its raw value for display.
        val axis = xdf.axes.firstOrNull { it.title == default }
        if (axis != null) {
            val raw = axis.evaluate(i)
            if (raw != null) return det.toDisplay(raw.toDouble())
        }

        val table = xdf.tables.firstOrNull { (it.keyName == default) }
            ?: return null
        val ds = table.readGrid(i)
            ?: return null

        val mappedTarget = tgt.firstOrNull {
            it.defaultFrom == default &&
                it.lookupMap != null
        }
        if (mappedTarget != null) {
            val rawValues = findMatchingValues(mappedTarget, table, i)
                ?: return null
            return e.q_2.O0(rawValues)
        }

        val boundedTarget = tgt.firstOrNull {
            it.defaultFrom == default &&
                it.integerBounds != null
        }
        if (boundedTarget != null) {
            val rawValues = collectCells(boundedTarget, table, i)
                ?: return null
            return e.q_2.O0(rawValues)
        }

        // Fallback: the cells of the rows listed by the target's indices, or of all rows.
        val rowTarget = tgt.firstOrNull { it.defaultFrom == default }
        val flatIndices = rowTarget?.indices
        val matched =
            if (flatIndices == null) {
                e.o.J0(ds)
            } else {
                // Indices at or beyond the grid's row count are skipped.
                flatIndices
                    .filter { idx -> idx < ds.size }
                    .map { idx -> ds[idx] }
            }
        val flat = matched.flatMap { e.o.I0(it) }
        return e.q_2.O0(flat)
    }

    // ─── evaluateState ─────────────────────────────────────────────────────────────

    /**
     * Determines the [ModState] of control [m] in image [i].
     */
    fun evaluateState(
        m: Control,
        i: RomImage,
        xdf: XdfFile
    ): ModState {
        // Switches backed by tune tables are checked by simulating both switch states.
        if (m.type == "switch" && isApplicable(m, i)) {
            val sliderTables = tuneTables(m, i, xdf)
            if (sliderTables.isNotEmpty()) {
                // Without a context the state cannot be simulated, so it is reported as CUSTOM.
                val context = buildContext(m, i, xdf) ?: return ModState.CUSTOM
                val edits = editsFor(m, getEcuName(i))

                val sliderEdits = edits.filterTo(ArrayList()) { isUsable(it) }

                // The simulation gets its own copy of the current bytes, so the checks below never
                // write to the image.
                val state2 = copyWith(i, i.bytes.copyOf())
                // ON is tried first, so if both switch states match, the result is ON.
                if (matchesSwitchState(
                        sliderEdits, xdf, m, context, i, state2, true
                    )
                ) return ModState.ON
                val off = matchesSwitchState(
                    sliderEdits, xdf, m, context, i, state2, false
                )
                if (off) return ModState.OFF
                return ModState.CUSTOM
            }
        }

        val activeMods = collectMods(m, i, xdf)
        val linked = applyLinkedMod(m, i, xdf)
        return evaluateStateFromList(activeMods, i, xdf, linked)
    }

    /**
     * Runs state detection on already-collected [activeMods], optionally on top of
     * the [linked] image.
     */
    fun evaluateStateFromList(
        activeMods: List<ModTarget>,
        i: RomImage,
        xdf: XdfFile,
        linked: RomImage?,
    ): ModState {
        val activeTypes = selectForSide(getEcuName(i), activeMods)

        // All targets usable: compare evaluated table values against stock and mod values.
        if (activeTypes.isNotEmpty() && activeTypes.all { isUsable(it) }) {
            val state2 = copyWith(i, i.bytes.copyOf())
            val results = activeTypes.mapNotNull { target ->
                val table = resolveTarget(xdf, target) as? Table
                if (table != null) {
                    val values = e.o.n0(arrayOf(stockValue(target), parseValue(target.modValue)))
                    val h = evaluateTable(target, table, i, values, state2)
                    Pair(target, h)
                } else {
                    null
                }
            }
            if (results.isNotEmpty()) {
                // One failed evaluation makes the whole control CUSTOM. OFF is tested before ON,
                // so a target whose mod value equals its stock value reports OFF. Values are
                // compared for exact equality.
                if (results.any { it.second == null }) return ModState.CUSTOM
                if (results.all { it.second!!.value == stockValue(it.first) }) return ModState.OFF
                if (results.all { it.second!!.value == parseValue(it.first.modValue) }) return ModState.ON
                return ModState.CUSTOM
            }
            return ModState.CUSTOM
        }

        // Rescale targets and byte targets that carry expected bytes are left out of the listener
        // check.
        val edits = activeTypes.filter { target ->
            target.keyName != "table_rescale" && (target.keyName != "bytes" || target.expectedBytes == null)
        }

        // Listener targets switch raw bytes between an on pattern and an optional off pattern.
        val listeners = edits.mapNotNull { resolveTarget(xdf, it) as? AddListener }
        // This branch is taken only when every remaining edit resolves to a listener and at least
        // one listener has an off pattern.
        if (listeners.isNotEmpty() && listeners.size == edits.size && listeners.any { it.off != null }) {
            val onAll = listeners.all { l ->
                val live = readInt(i, l.offset)?.let { start ->
                    e.o.r0(start, start + l.bytes.size, i.bytes)
                }
                live != null && live.contentEquals(l.bytes)
            }
            if (onAll) return ModState.ON
            // Listeners without an off pattern do not block the OFF result.
            val offAll = listeners.all { l ->
                val off = l.off
                if (off != null) {
                    val live = readInt(i, l.offset)?.let { start ->
                        e.o.r0(start, start + l.bytes.size, i.bytes)
                    }
                    live != null && live.contentEquals(off)
                } else {
                    true
                }
            }
            if (!offAll) return ModState.CUSTOM
            if (listeners.any { it.off != null }) return ModState.OFF
            return ModState.CUSTOM
        }

        // Masked byte offsets the mods change; none means there is nothing to apply.
        val d = buildDiffMap(activeMods, i, xdf, linked)
        // No differing masked bits means applying the mods would change nothing.
        if (d.isEmpty()) return ModState.ALREADY

        // The mods are reapplied on top of the linked bytes when a linked image is given,
        // otherwise on a clone of the image.
        val context = if (linked == null) cloneImage(i) else copyWith(i, linked.bytes.copyOf())
        applyEdits(activeMods, context, xdf, baseImage = i)

        // Baseline for the off state, with pedal rescales applied when present.
        val snapshotBytes = if (activeTypes.any { it.pedalRescale != null }) {
            // Works on a copy so that applying the list edits leaves linked and originalBytes
            // untouched.
            val mutated = copyWith(i, (linked?.bytes ?: i.originalBytes).copyOf())
            applyListEdits(activeTypes, mutated, xdf, i)
            mutated.bytes
        } else {
            linked?.bytes ?: i.originalBytes
        }

        // An offset matches when the bits selected by its mask are equal, e.g. mask 0x0F with
        // bytes 0x3A and 0x5A: the xor is 0x60, masked to 0, so it matches.
        val allReapplyClear = d.all { (off, mask) ->
            val stock = i.bytes[off]
            (mask and (context.bytes[off].toInt() xor stock.toInt())) == 0
        }
        // ON is tested before OFF, so when both the reapplied and baseline bytes match the image,
        // the state is ON.
        if (allReapplyClear) return ModState.ON

        val allSnapshotClear = d.all { (off, mask) ->
            val stock = i.bytes[off]
            (mask and (snapshotBytes[off].toInt() xor stock.toInt())) == 0
        }
        if (allSnapshotClear) return ModState.OFF
        return ModState.CUSTOM
    }

    /**
     * Resolves the cell values of [table] for [target], from the cached tables of the
     * context or by evaluating the table, paired with the base value when the target
     * refers to a base table.
     */
    fun resolveTableCells(
        g: Control,
        target: ModTarget,
        table: Table,
        xdf: XdfFile,
        context: Context2,
    ): Pair<DoubleArray, Double?>? {
        val columns = table.columnCount()
        val size = table.rowCount() * columns
        val tableNames = context.tableNames
        val fileKey = context.fileKey
        val name = table.keyName
        val cached = tableNames.contains(name)
        val h = if (cached) {
            null
        } else {
            evaluateTable(target, table, context.snapshot, valuesFor(g, target), null)
        }
        var ds = if (cached) {
            cachedCells(fileKey, size, name)
        } else {
            h?.cells
        }
        if (ds == null) return null

        val baseName = target.baseTable
        if (baseName != null) {
            val base = xdf.tables.firstOrNull { it.keyName == baseName }
            // -1 when the base table is not defined.
            val baseSize = if (base != null) {
                val baseColumns = base.columnCount()
                base.rowCount() * baseColumns
            } else {
                -1
            }
            val baseCells = cachedCells(fileKey, baseSize, baseName)
            val baseValue = if (baseCells != null) e.o.E0(baseCells) else null
            // With base cells present, the value derived from them plus baseOffset is used, e.g.
            // 100.0 + 2.5 gives 102.5.
            val offset: Double = if (baseValue != null) {
                baseValue + target.baseOffset
            } else {
                // For cached tables h is null, so a missing base table leads to a null result.
                h?.reference ?: return null
            }
            return Pair(ds, offset)
        }
        // Evaluated tables are returned unchanged. Only cached tables are clamped against the
        // copies for the extras.
        if (!cached) return Pair(ds, null)

        // Cached tables: clamp each cell to the minimum over the copies cached for the extras.
        val rows = context.extras.mapNotNull { key ->
            tableMap[key]?.get(name)?.takeIf { it.size == size }
        }
        if (rows.isNotEmpty()) {
            val merged = DoubleArray(size)
            for (k in 0 until size) {
                // Each cell keeps the smallest of the evaluated value and every cached copy, e.g.
                // 5.0 with copies 4.0 and 6.0 gives 4.0. Copies whose size differs from rows ×
                // columns were already dropped.
                merged[k] = Math.min(ds[k], rows.minOf { it[k] })
            }
            ds = merged
        }
        return Pair(ds, null)
    }

    /** Returns the first cached copy of [table] for [i] whose size matches the table. */
    fun findCachedCells(i: RomImage, table: Table): DoubleArray? {
        for (map in tableMapsFor(i)) {
            val ds = map[table.keyName]
            if (ds != null) {
                val columns = table.columnCount()
                // The size must be rows × columns, e.g. 8 × 16 = 128 cells. Copies of any other
                // size are skipped and the next map is checked.
                if (ds.size == table.rowCount() * columns) return ds
            }
        }
        return null
    }

    /**
     * Builds the [Context2] snapshot used when simulating switch states.
     */
    fun buildContext(
        g: Control,
        i:    RomImage,
        xdf:  XdfFile
    ): Context2? {
        val tables = tuneTables(g, i, xdf)
        if (tables.isEmpty()) return null

        val det   = g.slider
        // A maximum is only computed for controls of type "slider".
        val default = if (g.type != "slider") null else det
        val max: Double? = if (default != null) sliderFor(g, i, xdf).max else null

        val snapshot = cloneImage(i)

        val tableNames = e.q_2.g1(tables.map { it.keyName })
        val str = StatusResolver.fileKey(i, xdf)
        val baseline     =
            if (StatusResolver.cacheBypass.get() == true) {
                StatusResolver.getCached(i, xdf)
            } else {
                StatusResolver.checkStockCached(i, xdf)
            }
        // Extras are only kept when a baseline exists and its status is not UNKNOWN.
        val extras     = baseline?.takeIf { it.status != TuneBase.Status.UNKNOWN }?.extras

        return Context2(
            snapshot,
            tableNames,
            str,
            max,
            extras ?: emptyList(),
        )
    }

    /** The parsed table cache, or an empty map when no source is available. */
    val tableMap: Map<String, Map<String, DoubleArray>>
        get() {
            val c = TableEngine.sharedCache ?: run {
                synchronized(this@TableEngine) {
                    TableEngine.sharedCache ?: run {
                        val s1 = try {
                            val source = TableEngine.activeSource
                            source?.a() as? String
                        } catch (e: Exception) {
                            null
                        }
                        // When there is no source, or reading it throws, an empty map is returned;
                        // whatever loadTableMap returns is handed back to the caller here without
                        // being assigned to sharedCache.
                        return if (s1 != null) TableEngine.loadTableMap(s1) else emptyMap()
                    }
                }
            }
            return c
        }
}
