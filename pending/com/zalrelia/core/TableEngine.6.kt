package com.zalrelia.core

import app.tasks.TextHelper
import java.util.concurrent.ConcurrentHashMap

object TableEngine {

    @Volatile
    var loadState: b.x? = null

    @Volatile
    var tableCache: HashMap<String, Any?>? = null

    val memos = ConcurrentHashMap<Any, Any>()

    val units: Set<String> = setOf("rpm", "km/h", "\u00b0C")

    /**
     * Get all parsed tables for a file type.
     *
     * - Ms45Tune     → the table stored under its software id
     * - Ms42TuneFile → empty
     * - TuneData2    → all MS43/ tables, sorted by key
     * - Ms41Ecu    → all MS41/{tuneId}/ tables, sorted by key
     * - MssImage     → the table stored under its id text
     */
    fun collectValues(o2: DataSource): List<Any?> {
        return when (o2) {
            is Ms45Tune -> listOfNotNull(getTableMap()[o2.softwareId])
            is Ms42TuneFile -> emptyList()
            is TuneData2 -> {
                // Sorting by key keeps the order stable whatever the map's iteration order is.
                getTableMap().entries
                    .filter { it.key.startsWith("MS43/") }
                    .associate { it.key to it.value }
                    .toSortedMap()
                    .values.toList()
            }
            is Ms41Ecu -> {
                val prefix = "MS41/${o2.tuneId}/"
                getTableMap().entries
                    .filter { it.key.startsWith(prefix) }
                    .associate { it.key to it.value }
                    .toSortedMap()
                    .values.toList()
            }
            is MssImage -> listOfNotNull(getTableMap()[o2.idText])
            else -> emptyList()
        }
    }

    /** Read the current values for one module's target table. */
    fun readTable(m: ModuleDefinition, o2: DataSource, xdf: XdfFile): Measurement2? {
        val q2 = buildContext(m, o2, xdf) ?: return null
        val e1 = findCell(m, o2) ?: return null
        val xb1 = resolveCell(xdf, e1) as? GridModel ?: return null

        // Hash the bytes behind every cell of the table and its linked grids.
        var dataHash = 1
        for (g in GridLinks.linkedGrids(xb1)) {
            for (r in 0 until g.rowCount()) {
                for (c in 0 until g.colCount()) {
                    // Cells with no offset are skipped and add nothing to the hash.
                    val off = g.valueAt(o2, r, c) ?: continue
                    for (i in 0 until g.layout.byteSize()) {
                        // Int arithmetic wraps on overflow, and bytes are signed. Starting from 1,
                        // bytes 5 and -1 give 36, then 36*31-1 = 1115. Any edit to a table's bytes
                        // changes the key and forces a fresh read.
                        dataHash = dataHash * 31 + o2.bytes[off + i]
                    }
                }
            }
        }
        // The key combines the identity of this xdf, the module id, the context line and evidence,
        // and the data hash, so a different definition file or changed bytes never reuse an entry.
        val cacheKey = TextHelper.buildWithInt("read:", System.identityHashCode(xdf), m.id, ":", ":")
            .append(q2.line).append(":").append(q2.evidence)
            .append(":").append(dataHash).toString()

        // The result is wrapped in a one-element array so that a null result can also be cached
        // and told apart from a cache miss; a hit returns the wrapped value, even when it is null.
        memoFor(o2)[cacheKey]?.let { @Suppress("UNCHECKED_CAST") return (it as Array<Measurement2?>)[0] }

        val pair = buildPair(m, e1, xb1, xdf, q2)
        val result = (pair?.first as DoubleArray?)?.let { data ->
            buildMeasurement(m, e1, xb1, o2, data)
        }
        memoFor(o2)[cacheKey] = arrayOf(result)
        return result
    }

    /**
     * Return the list of tables actually tuned (changed vs stock) for this file.
     */
    fun tuneTables(m: ModuleDefinition, o2: DataSource, xdf: XdfFile): List<GridModel> {
        val tables = xdf.tables
        val allCells = cellsFor(m, getEcuName(o2))
        val cells = allCells.filter { isCurveCell(it) || it.keyName == "table_stock" || it.keyName == "table_blend" }
        if (cells.isEmpty()) return emptyList()

        val stockVer = StockTuneChecker.getStockVersion(o2, xdf) ?: return emptyList()

        // This is the identity of the map, not a hash of its contents. The cached entry is only
        // dropped when getTableMap returns a different map instance.
        val dataHash = System.identityHashCode(getTableMap())
        val cacheKey = TextHelper.buildWithInt("tuned:", System.identityHashCode(xdf), m.id, ":", ":")
            .append(stockVer).append(":").append(dataHash).toString()

        // Only key names are cached. They are looked up again in xdf.tables, and names that are no
        // longer present are dropped.
        memoFor(o2)[cacheKey]?.let { names ->
            @Suppress("UNCHECKED_CAST")
            return (names as List<String>).mapNotNull { name ->
                tables.firstOrNull { it.keyName == name }
            }
        }

        val copy = workingCopy(o2)
        // A choice whose edits leave every byte of the module's grids unchanged is already applied.
        val choiceApplied = m.type == "choice" && run {
            val grids = cells
                .mapNotNull { resolveCell(xdf, it) as? GridModel }
                .distinctBy { it.keyName }

            m.choices.any { b ->
                // Apply this choice's edits to a fresh copy of the working data.
                val w = copyWithBytes(copy, copy.bytes.copyOf())
                val candidate = selectForSide(getEcuName(o2), b.edits)
                applyEdits(candidate, w, xdf)
                grids.all { g ->
                    (0 until g.rowCount()).all { r ->
                        (0 until g.colCount()).all { c ->
                            val off = g.valueAt(w, r, c) ?: return@all false
                            (0 until g.layout.byteSize()).all { i ->
                                w.bytes[off + i] == copy.bytes[off + i]
                            }
                        }
                    }
                }
            }
        }
        // An applied choice is cached as an empty list. The early returns above cache nothing.
        val result: List<GridModel> = if (choiceApplied) {
            emptyList()
        } else {
            val byName = LinkedHashMap<String, GridModel>()
            val bestByKey = mutableMapOf<String, Any?>()
            for (ce in cells) {
                val g = resolveCell(xdf, ce) as? GridModel ?: continue
                // Several cells can resolve to the same grid; only the first one that is added is
                // kept.
                if (g.keyName in byName) continue
                val nn = g.rowCount()
                val stock = lookupValues(stockVer, nn * g.colCount(), g.keyName) ?: continue
                // Remember the first axis value that applyAndCheckDefault accepts; the
                // check after this loop compares these values.
                if (isCurveCell(ce) && ce.overrideValue == null) {
                    val names = collectAxisValues(m, ce)
                    bestByKey[g.keyName] = names.firstOrNull { b ->
                        applyAndCheckDefault(ce, g, copy, stock, b.toDouble())
                    }
                }
                if (isCurveCell(ce)) {
                    val names = collectAxisValues(m, ce)
                    if (findOptimalPoint(ce, g, copy, names, null) != null) continue
                } else {
                    // Prefer the data array found in the copy, else the stock values.
                    val values = findDataArray(copy, g) ?: stock
                    if (isUnchangedBy(g, copy, values)) continue
                }
                if (StockTuneChecker.matchesStockValues(o2, xdf, g)) {
                    byName[g.keyName] = g
                }
            }

            // When the remembered axis values disagree, also take curve cells without an
            // override value whose remembered value differs from their scale factor.
            val uniqueValues = bestByKey.values.filterNotNull().toSet()
            // With one or no distinct value there is nothing to compare, so this pass is skipped.
            if (uniqueValues.size > 1) {
                val ambiguousCells = cells.filter { ce ->
                    isCurveCell(ce) && ce.overrideValue == null
                }
                for (ce in ambiguousCells) {
                    val g = resolveCell(xdf, ce) as? GridModel ?: continue
                    if (g.keyName in byName) continue
                    val b = bestByKey[g.keyName] as Double? ?: continue
                    if (b == scaleFactor(ce)) continue
                    if (StockTuneChecker.matchesStockValues(o2, xdf, g)) {
                        byName[g.keyName] = g
                    }
                }
            }

            // Nothing found: for blend cells, check the data of their source table directly.
            if (byName.isEmpty() && cells.isNotEmpty()) {
                if (cells.any { it.keyName == "table_blend" }) {
                    val blendCells = cells.filter { it.keyName == "table_blend" }
                    for (bc in blendCells) {
                        val srcTable = tables.firstOrNull { it.keyName == bc.tableName } ?: continue
                        val grid = srcTable.keyName
                        val nn = srcTable.rowCount()
                        val stock = lookupValues(stockVer, nn * srcTable.colCount(), grid) ?: continue
                        val values = findDataArray(copy, srcTable) ?: stock
                        if (!isUnchangedBy(srcTable, copy, values)) {
                            val blendGrid = resolveCell(xdf, bc) as? GridModel ?: continue
                            byName[blendGrid.keyName] = blendGrid
                        }
                    }
                }
            }

            byName.values.toList()
        }

        val hitNames = ArrayList<Any>(result.size)
        for (g in result) hitNames.add(g.keyName)
        memoFor(o2)[cacheKey] = hitNames
        return result
    }

}
