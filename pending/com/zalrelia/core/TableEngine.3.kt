package com.zalrelia.core

import java.util.ArrayList
import java.util.HashMap
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

object TableEngine {

    @Volatile
    @JvmField
    var handle: b.x? = null

    @Volatile
    @JvmField
    var cachedTables: HashMap<Any?, Any?>? = null

    @JvmField
    val cache = ConcurrentHashMap<Any, Any>()

    @JvmField
    val weakCache = WeakHashMap<Any, Any>()

    @JvmField
    val units: Set<String> = setOf("rpm", "km/h", "\u00b0C")

    fun applyEdits(edits: List<Cell>, image: RomImage, xdf: XdfFile, orig: RomImage = originalOf(image), selected: List<Double> = emptyList(), live: RomImage = image) {
        val cells = selectForSide(image.ecuSide, edits)
        // Whether a range group is active for this pass; decided once for all cells.
        val groupActive = hasActiveGroup(cells, image, xdf)
        for (s in cells) {
            val d = findTarget(xdf, s)
            val isMin = s.isMin
            val isMax = s.isMax
            val mapKey = s.mapKey
            val keyName = s.keyName
            val value = s.value
            when (d) {
                // Embedded data: copy the byte blob verbatim to its offset, unless it is
                // guarded and a range group is active.
                is AddListener -> {
                    if (d.guard == null || !groupActive) {
                        // Cells whose offset cannot be read are skipped.
                        val base = readInt(image, d.offset) ?: continue
                        System.arraycopy(d.data, 0, image.bytes, base, d.data.size)
                    }
                }
                is Cell2 -> {
                    if (mapKey != null) {
                        val keyCell = xdf.axes.firstOrNull { it.title == mapKey }
                        // Writes the axis value plus the cell offset; nothing is written when no
                        // axis has that title or it evaluates to null.
                        keyCell?.evaluate(live)?.let { d.setValue(image, it + s.offset) }
                    } else d.setValue(image, value.toDouble())
                }
                is ToggleEdit -> d.writeFlag(image, value == true || (value is Number && value.toInt() != 0))
                is Table -> when {
                    // 'set' rows: a list of row vectors written row-major over the whole table
                    keyName == "table_set_rows" && value is List<*> -> {
                        // Nested rows are flattened row-major and bare numbers kept as single
                        // values. Extra values are ignored and cells past the end stay unchanged.
                        // Example: a 2x3 table with [[1,2,3],[4,5]] leaves cell (1,2) as it was.
                        val flat = value.flatMap { (it as? List<*>) ?: listOf(it) }.map { it.toDouble() }
                        var k = 0
                        for (r in 0 until d.rows()) for (c in 0 until d.cols()) {
                            if (k < flat.size) d.setValue(image, r, c, flat[k])
                            k++
                        }
                    }
                    keyName == "table_set_rows" -> {
                        // Without explicit rows every row is set; listed rows at or past the row
                        // count are skipped.
                        val range = s.rows ?: (0 until d.rows()).toList()
                        for (r in range) if (r < d.rows()) for (c in 0 until d.cols()) {
                            d.setValue(image, r, c, value.toDouble())
                        }
                    }
                    keyName == "table_fill" && s.fillTarget != null -> {
                        val zones = findFillTargets(s, d, orig)
                        if (zones != null) {
                            val ranges = d.grid(orig)
                            if (ranges != null) for ((zone, base0) in zones) {
                                val (z0, z1) = zone
                                // base0 is this cell minus the target-row cell in the same column,
                                // so the target row gets exactly the edit value and other rows
                                // keep their offset from it. Example: cells 40 and 55 with target
                                // 40 and value 50 give 50 and 65.
                                val newNative = base0 + value.toDouble()
                                // Clamp each written value between the caps, widened so that
                                // the cell's original value always lies inside the range.
                                val bv = ranges[z0][z1]
                                // A null cap leaves that side at newNative, so it is unclamped.
                                // Example: newNative 120, maxCap 100, original 110 gives an upper
                                // bound of 110, so 110 is written.
                                d.setValue(image, z0, z1,
                                    newNative.coerceIn(minOf(s.minCap ?: newNative, bv), maxOf(s.maxCap ?: newNative, bv)))
                            }
                        }
                    }
                    keyName == "table_curve" -> {
                        val floorV = if (isMin) d.grid(orig) else null
                        val current = if (isMin) d.grid(image) else null
                        for ((zone, dv) in curvePoints(s, d, image)) {
                            val (z0, z1) = zone
                            // With isMin the written value never drops below the original or the
                            // current cell value.
                            val curveDv = if (floorV != null && current != null) maxOf(dv, floorV[z0][z1], current[z0][z1]) else dv
                            d.setValue(image, z0, z1, curveDv)
                        }
                    }
                    isCombineOp(s) -> {
                        // Candidates are scale factor, edit value, then selected values, with
                        // duplicates dropped and the first occurrence kept.
                        val perZone = findOptimalPoint(s, d, image, (listOf(scaleFactor(s), value.toDouble()) + selected)
                            .distinct(), null)
                        if (perZone != null) {
                            val vals = perZone.values
                            val minSafe = perZone.minSafe
                            // The original grid is read only when it serves as a floor or ceiling.
                            val base = if (isMin || isMax) d.grid(orig) ?: continue else null
                            val clamped = selectCells(s, d, image)
                            for ((r, c) in clamped) {
                                // vals is row-major, so cell (r, c) sits at r * cols + c.
                                var newDv = combineValue(s, vals[r * d.cols() + c], value.toDouble(), minSafe)
                                base?.get(r)?.get(c)?.let {
                                    // isMin is checked first, so an edit flagged both min and max
                                    // acts as a floor.
                                    when {
                                        isMin -> newDv = maxOf(newDv, it)
                                        isMax -> newDv = minOf(newDv, it)
                                    }
                                }
                                applyTableScale(s, d, image, r, c, newDv, vals[r * d.cols() + c], base?.get(r)?.get(c))
                            }
                        }
                    }
                    keyName == "table_blend" -> {
                        if (getIncompatibility(image, s, xdf) != null) continue
                        val flat = findDataArray(image, d)!!
                        // A table titled sourceKey must exist; first throws NoSuchElementException
                        // otherwise.
                        val l2Table = xdf.tables.first { it.title == s.sourceKey }
                        val l2Flat = findDataArray(image, l2Table)!!
                        for (r in 0 until d.rows()) for (c in 0 until d.cols()) {
                            val base = flat[r * d.cols() + c]
                            // value 0 keeps this table, 1 copies the source table and 0.5 gives
                            // the midpoint. Example: 10 and 20 with value 0.25 give 12.5.
                            val diff = l2Flat[r * d.cols() + c] - flat[r * d.cols() + c]
                            d.setValue(image, r, c, value.toDouble() * diff + base)
                        }
                    }
                    keyName == "table_stock" -> {
                        val lf = findDataArray(image, d)
                        if (lf != null) for (r in 0 until d.rows()) for (c in 0 until d.cols()) {
                            d.setValue(image, r, c, lf[r * d.cols() + c])
                        }
                    }
                    keyName == "table_restore" -> {
                        val vals = d.grid(orig) ?: continue
                        for ((r, c) in selectCells(s, d, image)) d.setValue(image, r, c, vals[r][c])
                    }
                    keyName == "table_rescale" -> {
                        // Rescale the table from its current values, only while no range group is active.
                        if (!groupActive) {
                            val vals = d.grid(image) ?: continue
                            // Multiplies the current value, so 1.1 raises each selected cell by
                            // 10%.
                            for ((r, c) in selectCells(s, d, image)) d.setValue(image, r, c, vals[r][c] * value.toDouble())
                        }
                    }
                    else -> for ((r, cc) in selectCells(s, d, image)) d.setValue(image, r, cc, value.toDouble())
                }
            }
        }
    }

    fun summarizeFills(m: Control, image: RomImage, xdf: XdfFile): Triple<Double?, Double?, Int>? {
        val slider = m.slider ?: return null
        val values = mutableListOf<Double>()
        for (s in selectForSide(image.ecuSide, slider.targets)) {
            if ((s.keyName != "table_fill" && s.keyName != "table_set_rows") || s.fillTarget != null) continue
            val d = findTarget(xdf, s) as? Table ?: continue
            val fills = fillValues(s, d, image) ?: continue
            // Tables whose fill values are all equal add nothing.
            if (fills.distinct().size > 1) values.addAll(fills)
        }
        if (values.isEmpty()) return null
        // The count covers every collected value, duplicates included.
        return Triple(values.minOrNull(), values.maxOrNull(), values.size)
    }

    /** Cached values of [name] under [key], or null when absent or not of length [size]. */
    fun lookupValues(key: String?, size: Int, name: String?): DoubleArray? {
        if (key != null) {
            val values = getTableMap()[key]?.get(name)
            // A cached array of another length is treated as absent.
            if (values != null && values.size == size) return values
        }
        return null
    }

    private fun findFillTargets(e1: Cell, xb1: Table, image: RomImage): ArrayList<Pair<Pair<Int, Int>, Double>>? {
        val base = xb1.rowValues(image) ?: return null
        val ds = xb1.grid(image) ?: return null
        // fillTarget must be non-null; callers reach here only after checking it. The row matches
        // within 1e-6, and null means no row axis value matches.
        val row = base.indices.firstOrNull { abs(base[it] - e1.fillTarget!!) < 1e-6 } ?: return null
        return selectCells(e1, xb1, image).map { it to (ds[it.first][it.second] - ds[row][it.second]) }
            .let { ArrayList(it) }
    }

    private fun findMatchingValues(e1: Cell, xb1: Table, image: RomImage): ArrayList<Double>? {
        // The axis comes from the original image but the values come from the given image. Only
        // cells in the matched row are returned.
        val base = xb1.rowValues(originalOf(image)) ?: return null
        val ds = xb1.grid(image) ?: return null
        val row = base.indices.firstOrNull { abs(base[it] - e1.fillTarget!!) < 1e-6 } ?: return null
        return selectCells(e1, xb1, image).filter { it.first == row }
            .mapTo(ArrayList()) { ds[it.first][it.second] }
    }

    /** Titles of tables whose fill values differ, with their number of distinct values. */
    fun countFillGroups(m: Control, image: RomImage?, xdf: XdfFile): List<Pair<String, Int>> {
        val slider = m.slider ?: return emptyList()
        val groups = mutableListOf<Pair<String, Int>>()
        for (s in selectForSide(image.ecuSide, slider.targets)) {
            if ((s.keyName != "table_fill" && s.keyName != "table_set_rows") || s.fillTarget != null) continue
            val d = findTarget(xdf, s) as? Table ?: continue
            val fills = fillValues(s, d, image) ?: continue
            val distinct = fills.distinct().size
            if (distinct > 1) groups.add(d.title to distinct)
        }
        return groups
    }

    private fun selectCells(e1: Cell, xb1: Table, image: RomImage): ArrayList<Pair<Int, Int>> {
        val filter = e1.filter
        // Axis values are read only when the filter has a row bound; otherwise every row is kept.
        val rv = if (filter?.rowMin == null && filter?.rowMax == null) null else xb1.rowValues(image)
        val cv = if (filter?.colMin == null && filter?.colMax == null) null else xb1.colValues(image)
        val rows = (0 until xb1.rows()).filter { r ->
            rv == null || inRange(rv.getOrNull(r), filter?.rowMin, filter?.rowMax)
        }
        val cols = (0 until xb1.cols()).filter { c ->
            cv == null || inRange(cv.getOrNull(c), filter?.colMin, filter?.colMax)
        }
        // Cartesian product in row-major order, empty when no row or no column passes.
        return rows.flatMap { r -> cols.map { c -> r to c } }.let { ArrayList(it) }
    }

    /** Scales the value for table_scale; otherwise adds the edit value, taking the larger of the value and minSafe plus the edit value when minSafe is set. */
    private fun combineValue(e1: Cell, dv: Double, value: Double, minSafe: Double?): Double =
        if (e1.keyName == "table_scale") dv * value
        else if (minSafe != null) maxOf(dv, minSafe + value) else dv + value
}
