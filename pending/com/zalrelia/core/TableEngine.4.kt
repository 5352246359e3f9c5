package com.zalrelia.core

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Applies and evaluates mod edits on the tables of an ECU image.
 */
object TableEngine {
    val modsByName: ConcurrentHashMap<String, Control> = ConcurrentHashMap<String, Control>()

    val weakCache: WeakHashMap<Any, Any?> = WeakHashMap<Any, Any?>()

    val unitSymbols: Set<String> = setOf("rpm", "km/h", "°C")

    fun selectForSide(side: String, list: List<Cell>): ArrayList<Cell> {
        // Cells marked "both" are kept for every side, including the "?" name returned for
        // unidentified images.
        return list.filterTo(ArrayList<Cell>()) { e: Cell -> e.side == "both" || e.side == side }
    }

    fun isApplicable(m: Control, t: DataSource): Boolean {
        val cells = selectForSide(getEcuName(t), m.edits)
        // An empty selection means the mod is not applicable.
        return cells.isNotEmpty() && cells.all { cell -> isCellSupported(cell) }
    }

    fun collectAxisValues(g: Control, cell: Cell): List<Double> {
        val list = candidateValues(scaleFactor(cell))
        val sliderSpec = if (g.type == "slider") g.sliderSpec else null
        val values: List<Double> = sliderSpec?.let { spec -> sliderValues(spec) } ?: candidateValues(toDouble(cell.defaultValue))
        return e.q_2.D0(e.q_2.S0(list, values))
    }

    fun getEcuName(image: DataSource): String {
        if (image is Ms42Image) {
            if (image.isIdentified() && image.firmware().family == DmeFamily.MS42) {
                return getFirmwareName(image.firmware())
            }
        } else if (image is Ms43Image) {
            if (image.isIdentified() && image.firmware().family == DmeFamily.MS43) {
                return getFirmwareName(image.firmware())
            }
        } else if (image is Ms45Image) {
            if (image.identified) {
                when (image.variant) {
                    Ms45Variant.MS45_0 -> return "MS450"
                    Ms45Variant.MS45_1 -> return "MS451"
                    else -> {}
                }
            }
        } else if (image is Ms41Ecu) {
            if (image.definition() != null) {
                return "MS41_" + image.compat
            }
        } else if (image is Mss54Image) {
            val variantName = image.variantName()
            if (variantName != null) {
                return "MSS54_$variantName"
            }
        }
        // Unidentified images, unknown families and unknown types all fall through to "?".
        return "?"
    }

    /**
     * Writes [value] into the cell; for table_scale cells on integer data the raw value is then
     * stepped (a few raw units at most) until it lies within the cell's limits scaled by [baseValue].
     */
    fun applyTableScale(cell: Cell, grid: GridModel, image: DataSource, row: Int, col: Int, value: Double, baseValue: Double, stockValue: Double?) {
        grid.writeCell(image, row, col, value)
        val dataInfo = grid.dataInfo
        val extent = grid.curve
        // Only table_scale cells on integer data with a positive base are corrected. A
        // non-positive base would zero or flip the scaled limits. The value written above stays as
        // it is.
        if (cell.kind != "table_scale" || dataInfo.isFloat || baseValue <= 0.0) {
            return
        }
        val y: Number? = cell.lowLimit
        // Despite its name, upper comes from lowLimit and acts as the ceiling in the first loop.
        // Example: lowLimit 0.9 with base 100 gives a ceiling of 90.
        var upper: Double? = if (y != null) y.toDouble() * baseValue else null
        val x: Number? = cell.highLimit
        var lower: Double? = if (x != null) x.toDouble() * baseValue else null
        // clampLow raises the ceiling to at least the stock value, so a cell already above the
        // limit at stock is not pushed below stock.
        if (stockValue != null && cell.clampLow && upper != null) {
            upper = max(upper, stockValue)
        }
        if (stockValue != null && cell.clampHigh && lower != null) {
            lower = min(lower, stockValue)
        }
        if (upper == null && lower == null) {
            return
        }
        // Stepping needs both a raw index and the XDF; without either, only the plain write
        // remains.
        val index = grid.indexAt(image, row, col) ?: return
        val xdf: XdfFile = grid.xdf ?: return
        val map: MutableMap<String?, Double> = xdf.resolveChannels(image, extent)
        var raw = readAsDouble(image, index, dataInfo)
        var steps = 0
        // The step direction follows the slope of the curve at the current raw value, so a falling
        // curve is handled by stepping raw the other way.
        val climbs = extent.evaluate(raw + 1.0, map) > extent.evaluate(raw, map)
        var moved = false
        // The relative tolerance of 1e-12 absorbs floating error. A ceiling of 90 still accepts 90
        // + 9e-11.
        while (upper != null && extent.evaluate(raw, map) > upper + abs(upper) * 1.0E-12) {
            // The two loops share one counter. This loop moves at most 4 times. If it breaks,
            // steps is 5 and the next loop moves at most 3 more, so the total is never above 8.
            if (steps++ >= 4) {
                break
            }
            raw += if (climbs) -1.0 else 1.0
            moved = true
        }
        while (lower != null && extent.evaluate(raw, map) < lower - abs(lower) * 1.0E-12) {
            if (steps++ >= 8) {
                break
            }
            raw += if (climbs) 1.0 else -1.0
            moved = true
        }
        if (moved) {
            // The raw value is written back only when stepping changed it.
            writeRawValue(image, index, dataInfo, raw.toLong())
        }
    }

    fun getFirmwareName(f: Firmware): String = when (f) {
        Firmware.MS430069 -> "MS430069"
        Firmware.MS43X001 -> "MS43X001"
        Firmware.MS42_0110C6 -> "MS42_0110C6"
        else -> "?"
    }

    fun computeDelta(image: DataSource, cell: Cell, xdf: XdfFile): Double {
        val matchKey = cell.matchKey
        val group = cell.group

        if (matchKey != null) {
            // An active switch that edits the same group and match key takes precedence over the
            // values computed from the image.
            val g: Control? = modsByName.values.firstOrNull { mod ->
                mod.type == "switch" && mod.edits.any { edit -> edit.group == group && edit.matchValue == matchKey } && isSwitchActive(image, xdf, mod.id)
            }
            if (g != null) {
                return g.edits.first { edit -> edit.group == group && edit.matchValue == matchKey }.resultValue
            }

            val untouched = untouchedCopy(image)
            var source: XdfConstant? = null
            for (constant in xdf.axes) {
                if (constant.title == group) {
                    source = constant
                    break
                }
            }
            // Without a matching source or target axis, the delta is 0.0. Example: source 6500 and
            // target 6200 give 300.
            val sourceValue = source?.evaluate(untouched) ?: return 0.0

            var target: XdfConstant? = null
            for (constant in xdf.axes) {
                if (constant.title == matchKey) {
                    target = constant
                    break
                }
            }
            val targetValue = target?.evaluate(untouched) ?: return 0.0
            return sourceValue - targetValue
        }

        return 0.0
    }

    fun hasData(image: DataSource, grid: GridModel): Boolean {
        val list = collectValues(image)
        if (list.isEmpty()) {
            return false
        }

        val iterator: Iterator<*> = list.iterator()

        while (iterator.hasNext()) {
            val values = (iterator.next() as MutableMap<*, *>).get(grid.keyName) as DoubleArray?
            if (values != null && values.size == grid.rowCount() * grid.colCount()) {
                return true
            }
        }

        return false
    }

    fun isSwitchActive(image: DataSource, xdf: XdfFile, id: String): Boolean {
        // Unknown ids, non-switch controls and mods that are not applicable are all inactive.
        val g = modsByName[id] ?: return false
        if (g.type != "switch" || whyNotApplicable(g, image, xdf) != null) {
            return false
        }
        val list = g.edits
        val untouched = applyLinkedMod(g, image, xdf)
        val state = evaluateStateFromList(list, image, xdf, untouched)
        // A switch counts as active when its edits evaluate to ON or ALREADY.
        if (state != ModState.ON) return state == ModState.ALREADY
        return true
    }

    fun formatDelta(delta: Double, image: DataSource, g: Control, xdf: XdfFile, withUnit: Boolean): String {
        var unit = displayName(g)
        val peak = getSliderPeak(g, image, xdf)
        if (peak != null) {
            // When a slider peak exists, the absolute value peak + delta is shown. Example: 7000
            // and 300 give "7300".
            val shifted = peak + delta
            val text = formatNumber(shifted)
            val suffix: String
            suffix = if (withUnit) " $unit" else ""
            return text + suffix
        } else {
            val cell = findCell(g, image)
            val isScale = cell?.kind == "table_scale"
            val valueText = formatNumber(delta)
            val sign: String
            // A plus sign is added only to non-scale deltas of at least 0.0005.
            if (!isScale && delta >= 5.0E-4) {
                sign = "+"
            } else {
                sign = ""
            }

            val unitText: String
            if (withUnit && unit.length != 0) {
                if (!w.o.A(unit, "°", false)) unit = " $unit"
                unitText = unit
            } else {
                unitText = ""
            }

            return sign + valueText + unitText
        }
    }

    /**
     * Looks for the stored table variant and amount that reproduce the current cells of [image].
     * The amounts are tried on [target] (or on a copy of the image when it is null); cells written
     * to [target] are restored to their current values before returning.
     */
    fun detectAppliedScale(cell: Cell, grid: GridModel, image: DataSource, amounts: List<Number>, target: DataSource?): ScaleMatch? {
        val candidates = ArrayList<Pair<DoubleArray, Double?>>()
        for (entry in collectValues(image)) {
            val map = entry as Map<*, *>
            var candidate: Pair<DoubleArray, Double?>? = null
            val values = map.get(grid.keyName) as DoubleArray?
            if (values != null && values.size == grid.rowCount() * grid.colCount()) {
                val limitKey = cell.limitKey
                if (limitKey == null) {
                    candidate = Pair(values, null)
                } else {
                    val limitValues = map.get(limitKey) as DoubleArray?
                    if (limitValues != null) {
                        val limitBase = e.o.E0(limitValues)
                        if (limitBase != null) {
                            candidate = Pair(values, limitBase + cell.limitOffset)
                        }
                    }
                }
            }
            if (candidate != null) {
                candidates.add(candidate)
            }
        }
        if (candidates.isEmpty()) {
            return null
        }
        val original = grid.readGrid(image) ?: return null
        val cells = selectCells(cell, grid, image)
        val clampLow = cell.clampLow
        val clampHigh = cell.clampHigh
        // Without a target, the trial writes go to a byte copy, so the image itself is never
        // modified.
        val work: DataSource = if (target == null) {
            val bytes = image.getBytes()
            copyWithBytes(image, bytes.copyOf(bytes.size))
        } else {
            target
        }
        // A stock grid is read only when clamping is on. This early return comes before any cell
        // is written, so nothing needs restoring.
        val stock: Array<DoubleArray>? = if (!clampLow && !clampHigh) null else (grid.readGrid(untouchedCopy(image)) ?: return null)
        try {
            for ((values, limit) in candidates) {
                var best: ScaleMatch? = null
                for (amountNumber in amounts) {
                    val amount = amountNumber.toDouble()
                    for ((rowNumber, colNumber) in cells) {
                        val row = rowNumber.toInt()
                        val col = colNumber.toInt()
                        // Base values are stored row-major. With 8 columns, row 2 and column 3 is
                        // index 19.
                        var newValue = combineValue(cell, values[grid.colCount() * row + col], amount, limit)
                        val stockValue = stock?.get(row)?.get(col)
                        if (stockValue != null) {
                            // If both flags are set, only clampLow applies here.
                            if (clampLow) {
                                newValue = max(newValue, stockValue)
                            } else if (clampHigh) {
                                newValue = min(newValue, stockValue)
                            }
                        }
                        val baseValue = values[grid.colCount() * row + col]
                        applyTableScale(cell, grid, work, row, col, newValue, baseValue, stock?.get(row)?.get(col))
                    }
                    // An amount whose grid cannot be read is skipped. The cells it wrote are
                    // overwritten by the next amount.
                    val result = grid.readGrid(work) ?: continue
                    if (cells.any { (row, col) -> result[row.toInt()][col.toInt()] != original[row.toInt()][col.toInt()] }) {
                        continue
                    }
                    // Without clamping, the first amount that reproduces the cells is taken.
                    if (stock == null) {
                        return ScaleMatch(values, amount, limit)
                    }
                    // With clamping several amounts can give the same cells: keep the outermost one.
                    val current = best
                    // With clampHigh the smallest matching amount wins; otherwise the largest
                    // does.
                    if (current == null || (if (clampHigh) amount < current.amount else amount > current.amount)) {
                        best = ScaleMatch(values, amount, limit)
                    }
                }
                if (best != null) {
                    return best
                }
                if (stock == null) {
                    continue
                }
                // With clamping, cells still equal to stock are reported with the cell's own scale
                // factor as the amount.
                if (cells.all { (row, col) -> original[row.toInt()][col.toInt()] == stock[row.toInt()][col.toInt()] }) {
                    return ScaleMatch(values, scaleFactor(cell), limit)
                }
            }
            return null
        } finally {
            // Only a caller-supplied target is restored, on every return path. The private copy is
            // simply dropped.
            if (target != null) {
                for ((row, col) in cells) {
                    grid.writeCell(work, row.toInt(), col.toInt(), original[row.toInt()][col.toInt()])
                }
            }
        }
    }
}
