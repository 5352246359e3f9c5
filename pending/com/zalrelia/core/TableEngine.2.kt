package com.zalrelia.core

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

// ═════════════════════════════════════════════════════════════════════════════
// TableEngine
// ═════════════════════════════════════════════════════════════════════════════
object TableEngine {

    /** Settings tables by name, as last loaded by parseSettings. */
    @Volatile
    var sharedCache: HashMap<String, Map<String, DoubleArray>>? = null

    /** Module definitions keyed by module name; filled by parseModules. */
    val modsByName: ConcurrentHashMap<String, ModuleDefinition> = ConcurrentHashMap()

    val weakCache: WeakHashMap<Any, Any?> = WeakHashMap()

    val displayUnits: Set<String> = setOf("rpm", "km/h", "°C")

    /** Format a displayed value to 3 decimals, dropping trailing zeros and point. */
    fun fmtMilli(v: Double): String {
        // Tiny values become 0 so "-0.000" is never shown; 2.500 prints "2.5", 3.000 prints "3".
        val clean = if (abs(v) < 0.0005) 0.0 else v
        return "%.3f".format(Locale.US, clean).trimEnd('0').trimEnd('.')
    }

    /** Parses module definitions and registers each one in [modsByName]. */
    fun parseModules(json: String): ArrayList<ModuleDefinition> {
        // A top-level value that is not a list throws here, outside the per-entry catch.
        val parsed = Expr(json, 1).parse() as List<*>
        val list = ArrayList<ModuleDefinition>()
        for (item in parsed) {
            // A malformed entry, including one that is not a map, is skipped rather than failing
            // the whole load.
            val g = try {
                parseModule(item as Map<*, *>)
            } catch (e: Exception) {
                null
            }
            if (g != null) list.add(g)
        }
        // Registered after parsing; a later module with the same name replaces an earlier one in
        // the map, while the list keeps both.
        for (g in list) modsByName[g.name] = g
        return list
    }

    /** Format a value to 3 decimals, dropping trailing zeros and point. */
    fun formatValue(v: Double): String {
        val clean = if (abs(v) < 0.0005) 0.0 else v
        return "%.3f".format(Locale.US, clean).trimEnd('0').trimEnd('.')
    }

    /** Copy of the image that holds its original bytes. */
    fun cloneRom(o2: RomImage): RomImage =
        if (o2 is TuneData2) o2.copy() else withBytes(o2, o2.originalBytes.copyOf())

    /**
     * Apply a raw-byte mask map to `o2`.
     * Each entry maps a byte offset → mask; the target byte becomes
     * (target & ~mask) | (source & mask).
     */
    fun applyMask(map: HashMap<Int, Int>, o2: RomImage, bytes: ByteArray) {
        // Offsets must be valid in both arrays; mask 0x0F with target 0xA5 and source 0x3C gives
        // 0xAC.
        for ((offset, mask) in map) {
            o2.bytes[offset] =
                (o2.bytes[offset].toInt() and mask.inv() or (bytes[offset].toInt() and mask)).toByte()
        }
    }

    /** First table edit without an owner, preferring the slider's own cell. */
    fun pickPrimaryCell(g: ModuleDefinition, o2: RomImage): Cell? {
        val list = gatherItems(g, getEcuName(o2)).map { it as Cell }
        val editCells = list.filter { isTableEdit(it) && it.owner == null }
        val slider = g.slider ?: return editCells.firstOrNull()
        // The slider's own cell is preferred only for slider-type modules.
        if (g.type != "slider") return editCells.firstOrNull()
        return editCells.firstOrNull { it.cellId == slider.cellId } ?: editCells.firstOrNull()
    }

    /**
     * Derives the factor (table_scale) or offset (table_add) that turns the
     * base values in `axisHint` into the table's current values. Candidate
     * values are tried against the table first; for a scale over several
     * cells the factor may instead come from the range that one raw step
     * per cell allows.
     */
    fun solveTableLookup(
        g: ModuleDefinition,
        e1: Cell,
        xb1: GridModel,
        o2: RomImage,
        axisHint: DoubleArray,
    ): LookupResult? {
        val targetGrid = xb1.grid(o2) ?: return null
        val cells = selectCells(e1, xb1, o2)
        val isScale = e1.keyName == "table_scale"

        // NaN and infinite per-cell values fail this filter and drop out, including 0/0 and
        // division by a zero base that slips past the null check.
        val gammas = cells.mapNotNull { c0 ->
            val c = c0 as Pair<*, *>
            val r = (c.first as Number).toInt()
            val col = (c.second as Number).toInt()
            val symSum = axisHint[xb1.columns() * r + col]
            val symFromTgt = if (isScale) {
                if (symSum == 0.0) null else targetGrid[r][col] / symSum
            } else {
                targetGrid[r][col] - symSum
            }
            symFromTgt
        }.filter { abs(it) <= Double.MAX_VALUE }

        if (gammas.isEmpty()) return null
        val lo = round6(gammas.minOrNull()!!)
        val hi = round6(gammas.maxOrNull()!!)
        // Upper median, so for an even count the higher of the two middle values is used.
        val med = gammas.sorted()[gammas.size / 2]

        // Candidates: the distinct per-cell values (when few), the module's
        // own values, then roundings of the median.
        val rounded = gammas.map { round6(it) }.distinct()
        // Per-cell values are only tried while there are at most 8 distinct ones; past that they
        // are noise, and only module values and median roundings remain.
        val known = (if (rounded.size > 8) emptyList() else rounded) + collectAxisValues(g, e1)
        val neatRounds = listOf(
            round6(med),
            Math.round(100 * med) / 100.0,
            Math.round(med * 1000.0) / 1000.0,
        )
        val candidates = (known + neatRounds).distinct()

        // One scratch copy of the current bytes, made once and shared by every candidate trial.
        val trial = withBytes(o2, o2.bytes.copyOf())
        for (candidate in candidates) {
            // The first matching candidate wins, so per-cell and module values take priority over
            // the median roundings.
            if (matchesTarget(e1, xb1, o2, axisHint, candidate, trial, 160)) {
                return LookupResult(candidate, lo, hi)
            }
        }

        if (isScale && cells.size > 1) {
            val milli = Math.round(med * 1000.0) / 1000.0
            val grid = xb1.grid(o2)
            val conversion = xb1.conversion
            val sliderGamma: Double? = if (grid != null) {
                run range@{
                    val xdf = xb1.definitions ?: return@range null
                    val variables = xdf.variables(o2, conversion)
                    var rangeLo = Double.NEGATIVE_INFINITY
                    var rangeHi = Double.POSITIVE_INFINITY
                    for (c0 in cells) {
                        val c = c0 as Pair<*, *>
                        val r = (c.first as Number).toInt()
                        val col = (c.second as Number).toInt()
                        val byteIdx = xb1.cellIndex(o2, r, col) ?: return@range null
                        val raw = BinaryReader.readValue(o2, byteIdx, xb1.dataType)
                        // Size of one raw step in displayed units.
                        val step = abs(conversion.evaluate(1 + raw, variables) - conversion.evaluate(raw, variables))
                        val symSum = axisHint[xb1.columns() * r + col]
                        // Written as negations so a NaN step or base also aborts; any such cell
                        // makes the whole range unusable.
                        if (!(step > 0.0) || !(symSum > 0.0)) return@range null
                        val half = step / 2
                        // Intersects, over all cells, the factors that land within half a raw step
                        // of the shown value; grid 10.0, step 0.1, base 4 gives 2.4875..2.5125.
                        rangeLo = maxOf(rangeLo, (grid[r][col] - half) / symSum)
                        rangeHi = minOf(rangeHi, (grid[r][col] + half) / symSum)
                    }
                    // The tiny tolerance lets intervals that touch after rounding still count as
                    // overlapping; the midpoint is then used.
                    if (rangeLo <= rangeHi * 1.000000001) (rangeLo + rangeHi) / 2 else null
                }
            } else {
                null
            }
            if (sliderGamma != null) {
                return LookupResult(
                    if (abs(sliderGamma - milli) <= 0.0005) milli else round6(sliderGamma),
                    lo,
                    hi,
                )
            }
            // Without a range, the 3-decimal median is accepted only when all per-cell factors
            // agree to 3 decimals.
            if (Math.round(lo * 1000.0) == Math.round(hi * 1000.0)) {
                return LookupResult(milli, lo, hi)
            }
        }
        // No usable factor; the caller still gets the observed lo/hi spread.
        return LookupResult(null, lo, hi)
    }

    /** Rounds to 6 decimals. */
    fun round6(v: Double): Double = Math.round(v * 1E06) / 1E06

    /** Current values of the cells an edit touches; null when the table can't be read. */
    fun collectTableValues(edit: Cell, xb1: GridModel, o2: RomImage): ArrayList<Any?>? {
        val grid = xb1.grid(o2) ?: return null
        val where = edit.where
        val key = edit.keyName
        // Filtered edits and curves return just their cells' values, in cell order.
        if (where != null || key == "table_curve") {
            val cells: List<Any?> = if (key == "table_curve")
                curveCells(edit, xb1, o2).map { (it as Pair<*, *>).first as Pair<*, *> }
            else
                selectCells(edit, xb1, o2)
            val out = ArrayList<Any?>()
            for (c0 in cells) run {
                val c = c0 as Pair<*, *>
                val i = (c.first as Number).toInt()
                val j = (c.second as Number).toInt()
                out.add(grid[i][j])
            }
            return out
        }
        // Row edits without a list value use the given indices, or every row; indices outside the
        // grid are dropped.
        val rows: List<Any?> = if (key == "table_set_rows" && edit.value !is List<*>) {
            val source: Iterable<Any?> = edit.indices ?: (0 until xb1.rows()).toList()
            source.filter {
                val i = (it as Number).toInt()
                i >= 0 && i < grid.size
            }
        } else {
            // Otherwise the whole grid, row by row.
            grid.indices.toList()
        }
        val all = ArrayList<Any?>()
        for (i in rows) run {
            grid[(i as Number).toInt()].forEach { all.add(it) }
        }
        return all
    }

    fun isTableEdit(e1: Cell): Boolean =
        e1.keyName == "table_add" || e1.keyName == "table_scale"

    fun rescaleCurves(list: ArrayList<Any?>, o2: RomImage, ob1: XdfFile): ArrayList<Any?> {
        val base = cloneRom(o2)
        val baseClean = hasActiveSources(list, base, ob1)

        val items = ArrayList<Any?>()
        for (e0 in list) run {
            val e1 = e0 as Cell
            if (e1.keyName != "table_rescale") return@run
            items.add(e1)
        }

        val changes = ArrayList<Any?>()
        for (e0 in items) run {
            val e1 = e0 as Cell
            val tab = findSource(ob1, e1) as? GridModel ?: return@run
            val tabG = tab.grid(o2) ?: return@run
            val obj = e1.value
            val factor = toDouble(obj)

            // The base grid is only consulted when the base image has no active sources.
            val rawG = if (!baseClean) tab.grid(base) else null
            var usedRaw = false
            val expect2D = if (rawG != null) {
                val expCopy = withBytes(o2, base.bytes.copyOf())
                for (c0 in selectCells(e1, tab, o2)) run {
                    val c = c0 as Pair<*, *>
                    val i = (c.first as Number).toInt()
                    val j = (c.second as Number).toInt()
                    tab.setCell(expCopy, i, j, rawG[i][j] * factor)
                }
                usedRaw = true
                tab.grid(expCopy)
            } else null

            val hits = selectCells(e1, tab, o2).map { c0 ->
                val c = c0 as Pair<*, *>
                val i = (c.first as Number).toInt()
                val j = (c.second as Number).toInt()
                Pair(
                    Pair(i, j),
                    // A cell still equal to the rescaled base keeps its base value.
                    if (usedRaw && expect2D != null && tabG[i][j] == expect2D[i][j]) {
                        rawG!![i][j]
                    } else {
                        // Undoes the factor: 5.0 with factor 2 becomes 2.5.
                        tabG[i][j] / factor
                    },
                )
            }
            changes.add(Pair(tab, hits))
        }
        return changes
    }

    /**
     * For each edit linked to another constant, sets its constant to the linked
     * constant's value plus the offset between both in the base image.
     */
    fun applyRescales(list: ArrayList<Any?>, o2: RomImage, ob1: XdfFile, o3: RomImage) {
        // Base-image values come from this copy; the linked constant's current value comes from o3
        // itself.
        val expect = cloneRom(o3)
        for (e0 in list) run {
            val e1 = e0 as Cell
            val targetId = e1.linkTo ?: return@run
            val tab = ob1.axes.firstOrNull { dt -> dt.title == e1.cellId } ?: return@run
            val ta = ob1.axes.firstOrNull { dt -> dt.title == targetId } ?: return@run
            val factor = ta.evaluate(o3) ?: return@run
            val oldVal = tab.evaluate(expect) ?: return@run
            val taVal = ta.evaluate(expect) ?: return@run
            // Base 12 and linked base 10, with linked now 11, gives 13.
            tab.setValue(o2, oldVal - taVal + factor)
        }
    }

    /** The module's edits, minus those whose match key passes isSwitchActive. */
    fun filterInactive(g: ModuleDefinition, o2: RomImage, ob1: XdfFile): ArrayList<Any?> {
        val edits = g.edits
        return edits.filterTo(ArrayList()) { ed ->
            val key = (ed as Cell).matchKey
            // Edits without a match key are always kept.
            key == null || !isSwitchActive(o2, ob1, key)
        }
    }

    fun parseSettings(jsonStr: String): HashMap<String, Map<String, DoubleArray>> {
        val result = HashMap<String, Map<String, DoubleArray>>()
        try {
            val parsed = Expr(jsonStr, 1).parse() as Map<*, *>
            for ((key, value) in parsed) {
                val k = key as String
                val treatment = value as Map<*, *>
                val ramp = treatment.entries.associate { (k0, v0) ->
                    val name = k0 as String
                    val v = v0 as List<*>
                    val a = DoubleArray(v.size)
                    for (i in a.indices) a[i] = toDouble(v[i])
                    name to a
                }
                result[k] = ramp
            }
        } catch (e: Exception) {
            // Any malformed entry empties the whole result, so settings load all-or-nothing.
            result.clear()
        }
        // The cache is replaced even on failure, then holding an empty map.
        sharedCache = result
        return result
    }

    /** Items of the module's slider, choices or edits, narrowed by selectForSide. */
    fun gatherItems(g: ModuleDefinition, ecuName: String): ArrayList<Any?> {
        // A slider module without a slider yields no items.
        val raw: List<Any?> = when (g.type) {
            "slider" -> g.slider?.items ?: listOf()
            "choice" -> g.choices.flatMap { it.items }
            else -> g.edits
        }
        return selectForSide(ecuName, raw)
    }
}
