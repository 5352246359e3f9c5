package com.zalrelia.core

import base.SettingSpec
import com.zalrelia.core.TableEngine.applyAndCheck
import com.zalrelia.core.TableEngine.applyEdits
import com.zalrelia.core.TableEngine.hexToBytes
import com.zalrelia.core.TableEngine.readInt
import com.zalrelia.core.TableEngine.selectCells
import com.zalrelia.core.TableEngine.toDouble
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object ModChecker {

    @Volatile
    var catalog: p.a_2? = null

    @Volatile
    var catalogIndex: HashMap<Any, Any>? = null

    val cache = ConcurrentHashMap<Any, Any>()

    val weakCache = WeakHashMap<Any, Any>()

    @JvmField
    val instance: ModChecker = this

    @JvmField
    val order: ModChecker = this

    /** Module definitions by id, as registered by parseModules. */
    @JvmField
    val modsByName = TableEngine.modsByName

    @JvmField
    val modulesById = TableEngine.modsByName

    @JvmStatic fun parseModules(json: String) = TableEngine.parseModules(json)

    @JvmStatic fun selectForSide(side: String, list: List<Cell>) = TableEngine.selectForSide(side, list)

    @JvmStatic fun patchesFor(side: String, list: List<Cell>) = TableEngine.selectForSide(side, list)

    @JvmStatic fun getEcuName(image: DataSource) = TableEngine.getEcuName(image)

    @JvmStatic fun softwareId(image: DataSource) = TableEngine.getEcuName(image)

    @JvmStatic fun computeDelta(image: DataSource, cell: Cell, xdf: XdfFile) = TableEngine.computeDelta(image, cell, xdf)

    @JvmStatic fun baseOffset(image: DataSource, cell: Cell, xdf: XdfFile) = TableEngine.computeDelta(image, cell, xdf)

    @JvmStatic fun checkDisableWarning(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.checkDisableWarning(m, t, xdf)

    @JvmStatic fun evaluateState(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.evaluateState(m, t, xdf)

    @JvmStatic fun state(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.evaluateState(m, t, xdf)

    @JvmStatic fun isModuleOn(t: DataSource, xdf: XdfFile, id: String) = TableEngine.isSwitchActive(t, xdf, id)

    @JvmStatic fun currentValue(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.computeValue(m, t, xdf)

    /** The maps a flat slider value replaces, each with its count of different values, as d.Pair (TuningModulesPanel lists them by ValueFormatter 12). */
    @JvmStatic fun replacedMaps(m: ModuleDefinition, t: DataSource, xdf: XdfFile) =
        TableEngine.countFillGroups(m, t, xdf).map { d.Pair(it.first, it.second) }

    @JvmStatic fun shapeStats(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.summarizeFills(m, t, xdf)

    @JvmStatic fun primaryPatch(m: ModuleDefinition, t: DataSource) = TableEngine.pickPrimaryCell(m, t)

    @JvmStatic fun sliderPatchesFor(m: ModuleDefinition, side: String) = TableEngine.gatherItems(m, side)

    @JvmStatic fun tableCells(e1: Cell, xb1: GridModel, t: DataSource) = TableEngine.collectTableValues(e1, xb1, t)

    @JvmStatic fun isTableOffset(e1: Cell) = TableEngine.isTableEdit(e1)

    @JvmStatic fun resolveAddress(t: DataSource, address: Int) = TableEngine.readInt(t, address)

    @JvmStatic fun formatNumber(v: Double) = TableEngine.formatValue(v)

    @JvmStatic fun stepValues(f: ModSlider) = TableEngine.sliderValues(f)

    @JvmStatic fun unit(m: ModuleDefinition) = sliderUnit(m)

    @JvmStatic fun selectedChoice(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = choiceIndex(m, t, xdf)

    @JvmStatic fun sliderFor(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = sliderPosition(m, t, xdf)

    @JvmStatic fun findElement(xdf: XdfFile, e1: Cell) = findTarget(xdf, e1)

    @JvmStatic fun hexToBytes(s: String) = TableEngine.hexToBytes(s)

    @JvmStatic fun whyNotApplicable(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.whyNotApplicable(m, t, xdf)

    @JvmStatic fun isSwitchActive(t: DataSource, xdf: XdfFile, id: String) = TableEngine.isSwitchActive(t, xdf, id)

    @JvmStatic fun buildDiffMap(edits: List<Cell>, t: DataSource, xdf: XdfFile, linked: DataSource?) = TableEngine.buildDiffMap(edits, t, xdf, linked)

    @JvmStatic fun applyLinkedMod(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.applyLinkedMod(m, t, xdf)

    @JvmStatic fun baseline(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.applyLinkedMod(m, t, xdf)

    @JvmStatic fun stockImage(t: DataSource) = TableEngine.cloneRom(t)

    @JvmStatic fun writeDiffs(diffs: HashMap<Int, Int>, t: DataSource, bytes: ByteArray) = TableEngine.applyMask(diffs, t, bytes)

    @JvmStatic fun attachSlider(e1: Cell, f: ModSlider) = withSliderBounds(e1, f)

    @JvmStatic fun applySwitches(edits: List<Cell>, t: DataSource, xdf: XdfFile, reference: DataSource) = TableEngine.applyRescales(edits, t, xdf, reference)

    @JvmStatic @JvmOverloads
    fun applyEdits(edits: List<Cell>, t: DataSource, xdf: XdfFile, orig: DataSource = TableEngine.cloneRom(t), selected: List<Double> = emptyList(), live: DataSource = t) =
        TableEngine.applyEdits(edits, t, xdf, orig, selected, live)

    @JvmStatic @JvmOverloads
    fun applyPatches(edits: List<Cell>, t: DataSource, xdf: XdfFile, orig: DataSource = TableEngine.cloneRom(t), action: List<Double> = emptyList()) =
        TableEngine.applyEdits(edits, t, xdf, orig, action)

    @JvmStatic fun actionFor(f: ModSlider) = TableEngine.sliderValues(f)

    @JvmStatic fun tuneValue(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.readTable(m, t, xdf)

    @JvmStatic fun stockValue(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.getSliderPeak(m, t, xdf)

    @JvmStatic fun formatTuneValue(delta: Double, t: DataSource, m: ModuleDefinition, xdf: XdfFile, withUnit: Boolean) =
        TableEngine.formatDelta(delta, t, m, xdf, withUnit)

    @JvmStatic fun changedTables(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.tuneTables(m, t, xdf)

    @JvmStatic fun tableContext(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.buildContext(m, t, xdf)

    @JvmStatic fun tableRange(m: ModuleDefinition, e1: Cell, xb1: GridModel, t: DataSource, cells: DoubleArray) =
        TableEngine.solveTableLookup(m, e1, xb1, t, cells)

    @JvmStatic fun sampleTable(e1: Cell, xb1: GridModel, t: DataSource, amounts: List<Number>, target: DataSource?) =
        TableEngine.detectAppliedScale(e1, xb1, t, amounts, target)

    @JvmStatic fun patchValue(e1: Cell) = TableEngine.neutralValue(e1)

    @JvmStatic fun cellValues(e1: Cell, xb1: GridModel, t: DataSource) = TableEngine.collectTableValues(e1, xb1, t)

    @JvmStatic fun cellsFor(e1: Cell, xb1: GridModel, t: DataSource) = TableEngine.selectCells(e1, xb1, t)

    @JvmStatic fun tableFor(xdf: XdfFile, e1: Cell) = findTarget(xdf, e1)

    @JvmStatic fun activeMods(t: DataSource) = TableEngine.getEcuName(t)

    @JvmStatic fun shapeReference(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.computeValue(m, t, xdf)

    @JvmStatic fun currentLevel(m: ModuleDefinition, t: DataSource, xdf: XdfFile) = TableEngine.computeValue(m, t, xdf)

    /** The module's table cells for [e1] with the base values they were worked out from. */
    @JvmStatic fun readTable(m: ModuleDefinition, e1: Cell, xb1: GridModel, xdf: XdfFile, context: TableContext): d.b_2<DoubleArray, Double?>? =
        TableEngine.resolveTableCells(m, e1, xb1, xdf, context)?.let { d.b_2(it.first, it.second) }

    /** An edit that is only used while another module is off. */
    @JvmStatic fun isPinned(e1: Cell) = e1.unlessOn != null

    /** Table edits take the slider's value as it is; constant edits are converted to raw and kept relative to their partner. */
    @JvmStatic fun isAbsolute(e1: Cell) = e1.kind.startsWith("table_")

    /** True when switching the module off writes BMW's stock bytes back. */
    @JvmStatic fun restoresStock(m: ModuleDefinition, t: DataSource): Boolean =
        TableEngine.selectForSide(TableEngine.getEcuName(t), m.edits as List<Cell>).any { it.kind == "bytes" && it.stock != null }

    /** True when a slider edit keeps the shape of its table from a row that this tune's table has. */
    @JvmStatic fun canKeepShape(m: ModuleDefinition, t: DataSource, xdf: XdfFile): Boolean {
        val slider = m.slider ?: return false
        return TableEngine.selectForSide(TableEngine.getEcuName(t), slider.targets as List<Cell>).any { e1 ->
            val row = e1.shapeRow
            val table = findTarget(xdf, e1) as? GridModel
            row != null && table != null && table.rowAxis(t)?.any { Math.abs(it - row) < 1e-06 } == true
        }
    }

    /** Sets every slider edit of the module to [value]: tables take it as it is, constants as raw plus their delta. */
    @JvmStatic fun setFlat(m: ModuleDefinition, t: DataSource, xdf: XdfFile, value: Double) {
        val slider = m.slider ?: return
        val edits = TableEngine.gatherItems(m, TableEngine.getEcuName(t)).map { e1 ->
            val raw = if (isAbsolute(e1)) value else TableEngine.computeDelta(t, e1, xdf) + slider.toRaw(value)
            withSliderBounds(Cell.copyWith(e1, raw, null, null, null, null, 67108855), slider)
        }
        TableEngine.applyEdits(edits, t, xdf)
    }

    /**
     * Switches a module on (its edits applied) or off: the bytes its edits change go back to the
     * baseline (the image with the required module, else the file as opened), byte patches with
     * stock bytes get those, rescaled tables are scaled back and kept gaps are set again.
     */
    @JvmStatic fun setEnabled(m: ModuleDefinition, t: DataSource, xdf: XdfFile, enabled: Boolean) {
        val edits = TableEngine.gatherItems(m, TableEngine.getEcuName(t))
        if (enabled) {
            TableEngine.applyEdits(edits, t, xdf)
            return
        }
        val rescaled = TableEngine.rescaleCurves(edits, t, xdf)
        val baseline = TableEngine.applyLinkedMod(m, t, xdf)
        val restored = edits.filter { it.kind != "table_rescale" }
        TableEngine.applyMask(TableEngine.buildDiffMap(restored, t, xdf, baseline), t, baseline?.bytes ?: t.snapshot())
        for (e1 in edits) {
            val patch = findTarget(xdf, e1) as? XdfPatch ?: continue
            val stock = patch.stock ?: continue
            val start = readInt(t, patch.address) ?: continue
            System.arraycopy(stock, 0, t.bytes, start, stock.size)
        }
        for ((table, cells) in rescaled) {
            for ((cell, v) in cells) table.writeValue(t, cell.first, cell.second, v)
        }
        TableEngine.applyRescales(edits, t, xdf, t)
    }

    /** Units that a slider label may carry in front of " over stock". */
    val UNIT_TITLES = setOf("rpm", "km/h", "\u00b0C")

    /** True when [value] is present and lies within the optional bounds (with a small tolerance). */
    fun inRange(value: Double?, min: Double?, max: Double?): Boolean {
        // A missing value never counts as in range. Each bound is widened by 1e-06, so a value of
        // 6000.0000005 still passes a maximum of 6000.
        return value != null && (min == null || value >= min - 1e-06) && (max == null || value <= max + 1e-06)
    }

    /**
     * The slider's unit: a known unit followed by " over stock" is shown as the bare unit,
     * anything else as written. Modules without a slider have no unit.
     */
    fun sliderUnit(m: ModuleDefinition): String {
        val slider = m.slider ?: return ""
        val label = slider.unit
        // The label must end in " over stock" and the part before it must be a known unit. "rpm
        // over stock" gives "rpm", while "% over stock" is returned whole.
        val unit = label.removeSuffix(" over stock").takeIf { it in UNIT_TITLES && label != it }
        return unit ?: label
    }

    /**
     * Index of the first choice whose edits leave the file unchanged (i.e. it is already applied),
     * or -1 when none is.
     */
    fun choiceIndex(m: ModuleDefinition, t: DataSource, xdf: XdfFile): Int {
        @Suppress("UNCHECKED_CAST")
        for ((i, choice) in (m.choices as List<ModChoice>).withIndex()) {
            val bytes = t.getBytes()
            // Each choice is applied to a fresh copy of the bytes, so the file itself is never
            // changed. The choices also cannot affect each other.
            val copy = withBytes(t, bytes.copyOf(bytes.size))
            @Suppress("UNCHECKED_CAST")
            applyEdits(choice.edits as List<Cell>, copy, xdf, TableEngine.cloneRom(t))
            if (copy.getBytes().contentEquals(t.getBytes())) {
                // If several choices match, the earliest one wins.
                return i
            }
        }
        return -1
    }

    /** Copies the slider's bounds onto an edit that keeps its shape from a row. */
    fun withSliderBounds(e1: Cell, f: ModSlider): Cell {
        if (e1.shapeRow == null) {
            return e1
        }
        return Cell.copyWith(e1, null, f.min, f.max, null, null, 2 or 8 or 0x800000 or 0x1000000)
    }

    /**
     * For edit sets that rescale a table or carry stock bytes: true when every byte patch with a
     * base and no stock bytes is already present at its address.
     */
    fun bytePatchesPresent(edits: ArrayList<Cell>, t: DataSource, xdf: XdfFile): Boolean {
        // If the set has no rescale edit and no byte edit with stock bytes, it is reported as not
        // present rather than checked.
        if (edits.none { it.kind == "table_rescale" || (it.kind == "bytes" && it.stock != null) }) {
            return false
        }
        val patches = edits.mapNotNull { findTarget(xdf, it) as? XdfPatch }
            .filter { it.base != null && it.stock == null }
        // When no patch qualifies, the result is false rather than true.
        if (patches.isEmpty()) {
            return false
        }
        for (patch in patches) {
            // The 32-bit value stored at the patch address is used as the start offset for the
            // comparison.
            val start = readInt(t, patch.address) ?: return false
            val bytes = patch.bytes
            if (!t.getBytes().copyOfRange(start, bytes.size + start).contentEquals(bytes)) {
                return false
            }
        }
        return true
    }

    /** The same kind of file as [source], holding [bytes]. */
    fun withBytes(source: DataSource, bytes: ByteArray): DataSource = when (source) {
        is TuneData2 -> source.withBytes(bytes)
        is Ms41Ecu -> Ms41Ecu(bytes, null)
        is Ms45Tune -> Ms45Tune(bytes, null).also { it.setMpc(source.mpc) }
        is MssImage -> MssImage(bytes)
        else -> throw IllegalArgumentException("Modules don't work on this kind of file")
    }

    /**
     * Target value per cell from the edit's curve of (axis value, target) points, interpolated
     * linearly along the row or column axis. Cells below the first point get no target; cells past
     * the last point take its target.
     */
    fun curveTargets(e1: Cell, xb1: GridModel, o2: DataSource): List<Pair<Pair<Int, Int>, Double>> {
        val value = e1.on
        val over = e1.over
        val raw = value as? List<*> ?: return emptyList()
        val points = raw.mapNotNull { point ->
            (point as? List<*>)?.let { SettingSpec(toDouble(it[0]), toDouble(it[1])) }
        }.sortedWith(KeyComparator(1)).map { Pair(it.a as Double, it.b as Double) }
        if (points.isEmpty()) {
            return emptyList()
        }
        val axis = (if (over == "cols") xb1.columnAxis(o2) else xb1.rowAxis(o2)) ?: return emptyList()
        return selectCells(e1, xb1, o2).mapNotNull { cell ->
            val x = axis.getOrNull(if (over == "cols") cell.second else cell.first) ?: return@mapNotNull null
            // The first point is compared with 1e-06 slack. Because `points` is non-empty here,
            // first() and last() are safe.
            val target: Double? = if (x < points.first().first - 1e-06) {
                null
            } else {
                var y = points.last().second
                for (idx in 1 until points.size) {
                    if (x <= points[idx].first) {
                        val (x0, y0) = points[idx - 1]
                        val (x1, y1) = points[idx]
                        // This interpolates linearly between the bracketing points. For example,
                        // with points (1000, 10) and (3000, 30), x = 2000 gives 20. When two
                        // points share an x, the later target is used, which avoids dividing by
                        // zero.
                        y = if (x1 == x0) y1 else (x - x0) * (y1 - y0) / (x1 - x0) + y0
                        break
                    }
                }
                y
            }
            target?.let { Pair(cell, it) }
        }
    }

    /** Reads the edit list of a module description. */
    fun parseEdits(raw: Any?): List<Cell> {
        val items = raw as? List<*> ?: return emptyList()
        return items.map { item ->
            val map = item as Map<*, *>
            // An edit without "firmware" applies to both.
            val firmware = map["firmware"] as? String ?: "both"
            // "kind" and "title" are required; an item without them, or an item that isn't a map,
            // throws.
            val kind = map["kind"] as String
            val title = map["title"] as String
            val on = map["on"]
            val rows = (map["rows"] as? List<*>)?.map { (it as Number).toInt() }
            val unlessOn = (map["unless_on"] as? String)?.takeUnless { it.isBlank() }
            // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "0x1F00" is
            // 7936.
            val address = (map["address"] as? String)?.let { Integer.decode(it) }
            val base = map["base"] as? String
            val where = (map["where"] as? Map<*, *>)?.let {
                CellWhere(
                    (it["row_min"] as? Number)?.toDouble(),
                    (it["row_max"] as? Number)?.toDouble(),
                    (it["col_min"] as? Number)?.toDouble(),
                    (it["col_max"] as? Number)?.toDouble()
                )
            }
            val over = map["over"] as? String ?: "rows"
            // Only a literal true switches these flags on.
            val optional = map["optional"] == true
            val atLeastOriginal = map["at_least_original"] == true
            val stock = map["stock"] as? String
            val with = (map["with"] as? String)?.takeIf { !it.isBlank() }
            val floorTitle = (map["floor"] as? Map<*, *>)?.get("title") as? String
            val floorBy = ((map["floor"] as? Map<*, *>)?.get("by") as? Number)?.toDouble() ?: 0.0
            val keepGapTo = (map["keep_gap_to"] as? String)?.takeUnless { it.isBlank() }
            val aboveTitle = (map["above"] as? Map<*, *>)?.get("title") as? String
            val aboveBy = ((map["above"] as? Map<*, *>)?.get("by") as? Number)?.toDouble() ?: 0.0
            val keepShapeFromRow = (map["keep_shape_from_row"] as? Number)?.toDouble()
            val atMostOriginal = map["at_most_original"] == true
            val onAtMostOriginal = map["on_at_most_original"] == true
            Cell(
                firmware, kind, title, on, rows, unlessOn, address, base, where, over, optional,
                atLeastOriginal, stock, with, floorTitle, floorBy, keepGapTo, aboveTitle, aboveBy,
                keepShapeFromRow, null, null, atMostOriginal, null, null, onAtMostOriginal
            )
        }
    }

    /**
     * The slider with its position read from the file: from the source constant, or else from the
     * highest cell of the source table (only columns at or above the slider's minimum column).
     * Falls back to the slider's minimum when the source can't be read.
     */
    fun sliderPosition(m: ModuleDefinition, t: DataSource, xdf: XdfFile): ModSlider {
        val slider = m.slider ?: throw IllegalArgumentException(m.id + " isn't a slider")
        val min = slider.min
        val minColumn = slider.capColMin
        val offset = slider.capMargin
        val step = slider.step
        // A slider without a source keeps its own value unchanged.
        val source = slider.capFrom ?: return slider
        // Constants are looked up before tables, so a constant of the same title wins.
        val constant = xdf.constants.firstOrNull { it.title == source }
        if (constant != null) {
            // The position snaps down to a whole step above the minimum, then clamps to the
            // slider's range. For example, with min 0, step 500 and offset 0, a reading of 6800
            // gives floor(13.6) * 500 = 6500. The 1e-09 keeps a reading like 6499.9999999999 from
            // dropping a step.
            val current = constant.evaluate(t) ?: return ModSlider.withMax(slider, min)
            return ModSlider.withMax(
                slider,
                (Math.floor((current - offset - min) / step + 1e-09) * step + min)
                    .coerceIn(slider.min, slider.max)
            )
        }
        val table = xdf.tables.firstOrNull { it.title == source } ?: return ModSlider.withMax(slider, min)
        val grid = table.readValues(t) ?: return ModSlider.withMax(slider, min)
        val cols = table.columnAxis(t)
        val values = ArrayList<Double>()
        for (row in grid) {
            values.addAll(
                row.indices.filter { idx ->
                    minColumn == null || (cols?.getOrNull(idx) ?: Double.MAX_VALUE) >= minColumn - 1e-06
                }.map { row[it] }
            )
        }
        val top = values.maxOrNull() ?: return ModSlider.withMax(slider, min)
        return ModSlider.withMax(
            slider,
            (Math.floor((top - offset - min) / step + 1e-09) * step + min)
                .coerceIn(slider.min, slider.max)
        )
    }

    /** True when the list is non-empty and every edit targets a table and checks as applied. */
    fun allApplied(
        edits: ArrayList<Cell>,
        xdf: XdfFile,
        module: ModuleDefinition,
        report: TableContext,
        target: DataSource,
        reference: DataSource,
        fromValue: Boolean
    ): Boolean {
        // An empty list counts as not applied instead of vacuously applied.
        if (edits.isEmpty()) {
            return false
        }
        return edits.all { e1 ->
            val table = findTarget(xdf, e1) as? GridModel
            val pair = if (table != null) TableEngine.resolveTableCells(module, e1, table, xdf, report) else null
            if (table != null && pair != null) {
                val values = pair.first
                val limit = pair.second
                val amount = if (fromValue) toDouble(e1.on) else TableEngine.neutralValue(e1)
                // The original grid is read from the pairing only for value-driven checks of
                // at-most-original edits.
                val grid = if (fromValue && e1.onAtMostOriginal) table.readValues(report.snapshot) else null
                applyAndCheck(e1, table, target, values, amount, limit, reference, grid)
            } else {
                false
            }
        }
    }

    /** What an edit works on: a constant, a flag, a byte patch or a table; null for unknown kinds. */
    fun findTarget(xdf: XdfFile, e1: Cell): Any? {
        val kind = e1.kind
        val value = e1.on
        val title = e1.title
        // All table kinds fall through to the table lookup by title below.
        when (kind) {
            "table_add", "table_fill", "table_blend", "table_curve", "table_scale", "table_stock",
            "table_set_rows", "table_rescale", "table_restore" -> {
            }
            "constant" -> return xdf.constants.firstOrNull { it.title == title }
            "flag" -> return xdf.flags.firstOrNull { it.title == title }
            "bytes" -> {
                val address = e1.addr
                // A byte edit needs both an address and a hex string value, and its base and stock
                // bytes are optional.
                if (address != null && value is String) {
                    return XdfPatch(
                        address,
                        hexToBytes(value),
                        e1.base?.let { hexToBytes(it) },
                        e1.stock?.let { hexToBytes(it) }
                    )
                }
                return null
            }
            else -> return null
        }
        return xdf.tables.firstOrNull { it.title == title }
    }
}
