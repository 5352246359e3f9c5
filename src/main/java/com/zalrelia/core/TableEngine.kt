/*
 * Applies module edits, parsed from JSON definitions, to tune images and works out whether each
 * module is on, off, custom or already present. parseModules fills modsByName and records the byte
 * ranges of raw patches. applyEdits writes each edit according to the kind of definition item it
 * targets. evaluateState and evaluateStateFromList simulate the edits on byte copies and compare
 * tables or masked bytes against the current and original image. Slider readouts come from
 * computeValue, readTable and solveTableLookup, which match current cells against stock tables
 * held in sharedCache; tableMap fills that cache lazily from activeSource, or parseSettings sets
 * it, and memoFor keeps results per image. Switch lookups by id need parseModules to have run
 * first.
 */
@file:Suppress("UNCHECKED_CAST")

package com.zalrelia.core

import app.tasks.TextHelper
import com.zalrelia.core.ModChecker.findTarget
import com.zalrelia.core.ModChecker.inRange
import com.zalrelia.core.ModChecker.parseEdits
import com.zalrelia.core.ModChecker.sliderFor
import com.zalrelia.core.ModChecker.withBytes
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Applies and evaluates mod edits on the tables of an ECU image, and evaluates slider values and
 * on/off state of controls against a ROM image.
 */
object TableEngine {

    /** Source of the serialized table cache read by [tableMap]. */
    @Volatile
    @JvmField
    var activeSource: p.a_2? = null

    /**
     * Alias of [activeSource]: reads and writes go to the same volatile field, though tableMap
     * only reads the source while sharedCache is still null.
     */
    var handle: p.a_2?
        get() = activeSource
        set(v) { activeSource = v }

    /**
     * Second alias of [activeSource], with the same read and write behaviour as [handle].
     */
    var loadState: p.a_2?
        get() = activeSource
        set(v) { activeSource = v }

    /** Parsed table cache: key from the context's extras, then table name, to cell values. */
    @Volatile
    @JvmField
    var sharedCache: HashMap<String, Map<String, DoubleArray>>? = null

    /**
     * View of [sharedCache] with untyped values. The casts are unchecked, so the setter stores any
     * map as it is; its values must still be table-name-to-array maps for tableMap, lookupValues
     * and collectValues to read them.
     */
    @Suppress("UNCHECKED_CAST")
    var loaded: HashMap<String, Any?>?
        get() = sharedCache as HashMap<String, Any?>?
        set(v) { sharedCache = v as HashMap<String, Map<String, DoubleArray>>? }

    /**
     * Same view of [sharedCache] as [loaded]. Assigning null here makes the next tableMap read
     * parse the active source again.
     */
    @Suppress("UNCHECKED_CAST")
    var tableCache: HashMap<String, Any?>?
        get() = sharedCache as HashMap<String, Any?>?
        set(v) { sharedCache = v as HashMap<String, Map<String, DoubleArray>>? }

    /**
     * View of [sharedCache] with untyped keys as well as values. The setter stores the given map
     * without checking its contents.
     */
    @Suppress("UNCHECKED_CAST")
    var cachedTables: HashMap<Any?, Any?>?
        get() = sharedCache as HashMap<Any?, Any?>?
        set(v) { sharedCache = v as HashMap<String, Map<String, DoubleArray>>? }

    /** Module definitions keyed by module name; filled by parseModules. */
    @JvmField
    val modsByName: ConcurrentHashMap<String, ModuleDefinition> = ConcurrentHashMap()

    /**
     * Concurrent map that [memos] also returns; both names reach the same instance.
     */
    @JvmField
    val cache = ConcurrentHashMap<Any, Any>()

    /**
     * Returns [cache] itself, not a copy, so entries put in through either name are shared.
     */
    val memos: ConcurrentHashMap<Any, Any>
        get() = cache

    /**
     * memoFor locks on this map because WeakHashMap is not thread-safe. Its keys are image byte
     * arrays, whose equality is identity, and an entry goes away once its array is no longer
     * reachable.
     */
    @JvmField
    val weakCache = WeakHashMap<Any, Any>()

    /** Known unit symbols. */
    @JvmField
    val units: Set<String> = setOf("rpm", "km/h", "\u00b0C")

    /**
     * Alias of [units]; returns the same set.
     */
    val displayUnits: Set<String>
        get() = units

    /**
     * Another alias of [units], returning the same set.
     */
    val unitSymbols: Set<String>
        get() = units

    /**
     * Lists the slider's stops from min to max. n counts whole steps. The 1e-9 keeps a span such
     * as (1.0 - 0.4) / 0.2, which comes out just under 3, from losing its last step. Each stop is
     * capped at max, then max is appended, and distinct drops it when the last stop already equals
     * it. Example: min 0, max 1, step 0.3 gives n = 3 and stops 0, 0.3, 0.6, about 0.9, then 1.
     * When max is below min, n is coerced to 0 and the list is just min and max.
     */
    fun sliderValues(f: ModSlider): List<Double> {
        val n = floor((f.max - f.min) / f.step + 1e-9).toInt().coerceAtLeast(0)
        return (0..n).map { minOf(f.min + it * f.step, f.max) }
            .plus(f.max).distinct()
    }

    /**
     * Decodes two hex digits per byte. A trailing odd character is ignored, and a pair that isn't
     * hex throws NumberFormatException. Values over 127 wrap when narrowed, so "ff" becomes -1.
     */
    fun hexToBytes(s: String): ByteArray {
        val out = ByteArray(s.length / 2)
        for (i in out.indices) out[i] = s.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        return out
    }

    /**
     * Reports whether base already holds vals. vals holds one entry per cell, row-major; each is
     * written into a copy, and the result is true only when every row reads back equal to the
     * untouched table. Because the write goes through the definition's encoding, values that round
     * to the same raw data count as equal. An unreadable table gives false.
     */
    fun isUnchangedBy(x: GridModel, base: DataSource, vals: DoubleArray): Boolean {
        val orig = x.readValues(base) ?: return false
        val scratch = withBytes(base, base.bytes().copyOf())
        for (r in 0 until x.rowCount()) for (c in 0 until x.colCount()) x.writeValue(scratch, r, c, vals[r * x.colCount() + c])
        val got = x.readValues(scratch) ?: return false
        for (r in 0 until x.rowCount()) if (!orig[r].contentEquals(got[r])) return false
        return true
    }

    /**
     * True when applying edit value v on top of the base values vals reproduces the current picked
     * cells of base. Each picked cell is recombined with combineValue, where floorVolts acts as
     * the floor for add edits, then capped by clampGlobal when given, written into scratch and
     * read back. A scratchIn image is written to and not restored. With no picked cells the result
     * is true; an unreadable table gives false.
     */
    fun applyAndCheck(
        e: Cell, x: GridModel, base: DataSource, vals: DoubleArray, v: Double,
        floorVolts: Double?, scratchIn: DataSource?, clampGlobal: Array<DoubleArray>?,
    ): Boolean {
        val orig = x.readValues(base) ?: return false
        val picks = selectCells(e, x, base)
        val scratch = scratchIn ?: withBytes(base, base.bytes().copyOf())
        for ((r, c) in picks) {
            val want = combineValue(e, vals[r * x.colCount() + c], v, floorVolts)
            val g = clampGlobal
            val clamped = if (g == null) want else minOf(want, g[r][c])
            applyTableScale(e, x, scratch, r, c, clamped, vals[r * x.colCount() + c], null)
        }
        val got = x.readValues(scratch) ?: return false
        // Exact equality is used, so every picked cell must read back identical to its current
        // value.
        return picks.isEmpty() || picks.all { (r, c) -> got[r][c] == orig[r][c] }
    }

    // Bit 0x40 of the mask drops the given scratch image.
    fun applyAndCheckDefault(
        e: Cell, x: GridModel, base: DataSource, vals: DoubleArray, v: Double,
        scratch: DataSource? = null, virgin: Int = 0x40,
    ): Boolean = applyAndCheck(
        e, x, base, vals, v, null,
        if (virgin and 0x40 != 0) null else scratch, null,
    )

    /**
     * Maps an address to an offset in the image bytes. TuneData2 images convert it themselves,
     * MssImage images use their lookup with the fixed arguments shown, and any other image type
     * gives null. On null, applyEdits skips the patch and the pattern check in
     * evaluateStateFromList counts it as not matching.
     */
    fun readInt(ecu: DataSource, longAddr: Int): Int? {
        (ecu as? TuneData2)?.toFileOffset(longAddr)?.let { return it }
        if (ecu is MssImage) return ecu.lookup(longAddr, 0x8000, 1)
        return null
    }

    /**
     * Returns the memo map of this image, keyed by the array getBytes returns, so in-place changes
     * to that array keep the same memo. For that reason readTable and tuneTables put hashes of the
     * relevant bytes into their keys.
     */
    fun memoFor(ecu: DataSource): MutableMap<String, Any?> = synchronized(weakCache) {
        val key = ecu.getBytes()
        @Suppress("UNCHECKED_CAST")
        weakCache.getOrPut(key) {
            Collections.synchronizedMap(HashMap<String, Any?>())
        } as MutableMap<String, Any?>
    }

    /**
     * Turns one JSON object into a ModuleDefinition. A missing or non-string id, title, slider
     * default_from or choice label throws; parseModules catches that and drops the module. Numbers
     * may be given as numbers or as numeric strings.
     */
    fun parseModule(map: Map<*, *>): ModuleDefinition {
        // The slider block is optional; when it is missing or not a map, slider stays null.
        @Suppress("UNCHECKED_CAST") val sm = map["slider"] as? Map<String, Any?>
        val slider = sm?.let {
            // Slider step defaults to 1.0. Each table_scale target is copied through Cell.copyWith
            // with the slider's min and max and the flag bits shown. Other target kinds are kept
            // as parsed.
            ModSlider(
                it["unit"] as? String ?: "",
                toDouble(it["min"]),
                toDouble(it["max"]),
                toDouble(it["step"] ?: 1.0),
                it["default_from"] as String,
                parseEdits(it["targets"]).map { e ->
                    if (e.kind == "table_scale") Cell.copyWith(
                        e, null, null, null,
                        toDouble(it["min"]),
                        toDouble(it["max"]), 2 or 8 or 0x100000 or 0x200000,
                    ) else e
                },
                (it["danger_above"])?.let { v -> toDouble(v) },
                (it["danger"]) as? String,
                it["cap_from"] as? String,
                (it["cap_col_min"] as? Number)?.toDouble(),
                (it["cap_margin"] as? Number)?.toDouble() ?: 0.0,
                it["danger_button"] as? String ?: "I understand, set it",
                it["convert"] as? String,
                it["danger_over_opened"] == true,
                (it["safer"] as? String)?.let { s -> s.takeIf { x -> x == "down" || x == "up" } },
                )
        }
        // Each choice needs a string label. Its edits are parsed like module edits, and free is
        // true only for a literal boolean true.
        val choices = (map["choices"] as? List<*>)?.map {
            @Suppress("UNCHECKED_CAST") val c = it as Map<String, Any?>
            ModChoice(c["label"] as String, parseEdits(c["edits"]), c["free"] == true)
        } ?: emptyList()
        // When type is absent it is inferred: a slider block gives "slider", a non-empty choices
        // list gives "choice", and anything else gives "switch".
        val type = map["type"] as? String
            ?: if (slider != null) "slider" else if (choices.isNotEmpty()) "choice" else "switch"
        // Optional texts that are blank are stored as null, and boolean flags are true only for a
        // literal true. A missing firmwares list falls back to the two ids shown, and only_when
        // entries whose value isn't a list get an empty list.
        return ModuleDefinition(
            map["id"] as String,
            map["title"] as String,
            map["category"] as? String ?: "Other",
            type,
            map["summary"] as? String ?: "",
            (map["warning"] as? String)?.takeIf { it.isNotBlank() },
            map["needs512k"] == true,
            (map["firmwares"] as? List<*>)?.map { s -> s.toString() }?.toSet()
                ?: setOf("MS430069", "MS43X001"),
            parseEdits(map["edits"]),
            slider,
            choices,
            map["engine"] as? String ?: "both",
            (map["already"] as? Map<*, *>)?.mapKeys { s -> s.key.toString() }
                ?.mapValues { s -> s.value.toString() } ?: emptyMap<String, String>(),
            map["section"] as? String ?: "",
            (map["requires"] as? String)?.takeIf { s -> s.isNotBlank() },
            (map["off_confirm"] as? String)?.takeIf { s -> s.isNotBlank() },
            (map["off_blocked"] as? String)?.takeIf { s -> s.isNotBlank() },
            (map["unfit"] as? String)?.takeIf { s -> s.isNotBlank() },
            map["leave_custom_free"] == true,
            (map["custom_text"] as? String)?.takeIf { s -> s.isNotBlank() },
            (map["only_when"] as? Map<*, *>)?.mapKeys { s -> s.key.toString() }
                ?.mapValues { s -> (s.value as? List<*>)?.map { v -> toDouble(v) }
                    ?: emptyList<Double>() }
                ?: emptyMap<String, List<Double>>(),
            (map["excludes"] as? List<*>)?.mapNotNull { it as? String } ?: emptyList<String>(),
        ).also { g ->
            // Record the byte ranges written by each "bytes" edit, per firmware family.
            for (e in (g.edits as List<Cell>)) {
                // Only raw byte patches with an address are recorded.
                if (e.kind != "bytes") continue
                val start = e.addr ?: continue
                // The length comes from the hex text in on, so each bytes edit must carry on as a
                // string. Example: "A1B2C3" starting at s records the range from s to s + 3.
                val len = hexToBytes(e.on as String).size
                // An edit marked "both" counts for every firmware the module lists.
                val chips = if (e.firmware == "both") g.firmwares as Set<String> else setOf(e.firmware)
                // Ranges patched on the first firmware id go to ChecksumLocator.exemptRanges, and
                // an equal range already there is not added twice. These lists are shared and are
                // not cleared here, so parsing again keeps earlier ranges.
                if (chips.any { it == "MS42_0110C6" }) {
                    val r = n.o.o(start, start + len)
                    if (ChecksumLocator.exemptRanges.none { it == r }) ChecksumLocator.exemptRanges.add(r)
                }
                // Ranges patched on any other firmware whose id lacks the prefix shown go to
                // Checksums.allowedRanges. A module that covers both groups adds the range to both
                // lists.
                if (chips.any { it != "MS42_0110C6" && !it.startsWith("MSS54") }) {
                    val r = n.o.o(start, start + len)
                    if (Checksums.allowedRanges.none { it == r }) Checksums.allowedRanges.add(r)
                }
            }
        }
    }

    /**
     * The identity for combineValue: scaling by 1 or adding 0 leaves a cell unchanged, so
     * detection uses it to stand for the off state.
     */
    fun neutralValue(e: Cell): Double = if (e.kind == "table_scale") 1.0 else 0.0

    /**
     * Numeric strings are parsed and throw on bad text; null, booleans and other types give 0.0.
     */
    fun toDouble(o: Any?): Double = when (o) {
        is Number -> o.toDouble()
        is String -> o.toDouble()
        else -> 0.0
    }

    /** Refusal text if turning this module off would cut table cells short, else null. */
    fun checkDisableWarning(m: ModuleDefinition, ecu: DataSource, xdf: XdfFile): String? {
        // Only edits not overridden by an active switch are considered, narrowed to this firmware.
        // Without any table_rescale edit, or when ModChecker.bytePatchesPresent is false for them,
        // no warning is given.
        val candidates = filterInactive(m, ecu, xdf)
        val rescale = selectForSide(getEcuName(ecu), candidates)
        if (rescale.none { it.kind == "table_rescale" }) return null
        if (!ModChecker.bytePatchesPresent(rescale, ecu, xdf)) return null
        // Each rescaled table is probed on a byte copy. Writing +1e12 and then -1e12 into its
        // first cell and reading back gives the displayed values the encoding ends up with at the
        // two extremes, named lo and hi.
        val scratch = withBytes(ecu, ecu.bytes().copyOf())
        for ((x, picks) in rescaleCurves(rescale, ecu, xdf)) {
            x.writeValue(scratch, 0, 0, 1e12); val lo = x.readValues(scratch)?.get(0)?.get(0) ?: continue
            x.writeValue(scratch, 0, 0, -1e12); val hi = x.readValues(scratch)?.get(0)?.get(0) ?: continue
            // Relative tolerance with a floor of 1e-9: lo 255 and hi 0 give 2.55e-7.
            val tol = maxOf(1.0, maxOf(abs(lo), abs(hi))) * 1e-9
            var idx = 0
            // Counts pre-rescale values from rescaleCurves that lie outside what the probe read
            // back. The first table with any such cell decides, and the module's own off_blocked
            // text takes precedence over the generated message.
            for ((_, v) in picks) if (v > lo + tol || v < hi - tol) idx++
            if (idx > 0) {
                return m.offBlocked
                    ?: "$idx cells of ${x.title} are past what they can hold once this is off, so they'd be cut short. Lower them first."
            }
        }
        return null
    }

    /** Format a displayed value to 3 decimals, dropping trailing zeros and point. */
    fun fmtMilli(v: Double): String {
        // Magnitudes below 0.0005 become 0.0 so they print as "0" rather than "-0". Examples: 1.25
        // prints "1.25", 2.0 prints "2", and -0.0004 prints "0".
        val clean = if (abs(v) < 0.0005) 0.0 else v
        return "%.3f".format(Locale.US, clean).trimEnd('0').trimEnd('.')
    }

    /** Parses module definitions and registers each one in [modsByName]. */
    fun parseModules(json: String): ArrayList<ModuleDefinition> {
        // The text must parse to a list, otherwise the cast throws out of this method. Items that
        // fail parseModule are dropped without notice.
        val parsed = ExprParser(json, 1).parseValue() as List<*>
        val list = ArrayList<ModuleDefinition>()
        for (item in parsed) {
            val g = try {
                parseModule(item as Map<*, *>)
            } catch (e: Exception) {
                null
            }
            if (g != null) list.add(g)
        }
        // Registration happens after all items are parsed. A repeated id keeps the later module,
        // and modules from earlier calls stay registered.
        for (g in list) modsByName[g.id] = g
        return list
    }

    /** Format a value to 3 decimals, dropping trailing zeros and point. */
    fun formatValue(v: Double): String {
        // Same rounding and trimming as fmtMilli, so values under 0.0005 in magnitude show as "0".
        val clean = if (abs(v) < 0.0005) 0.0 else v
        return "%.3f".format(Locale.US, clean).trimEnd('0').trimEnd('.')
    }

    /** Copy of the image that holds its original bytes. */
    fun cloneRom(o2: DataSource): DataSource =
        if (o2 is TuneData2) o2.copy() else withBytes(o2, o2.originalBytes.copyOf())

    /**
     * Apply a raw-byte mask map to `o2`.
     * Each entry maps a byte offset → mask; the target byte becomes
     * (target & ~mask) | (source & mask).
     */
    fun applyMask(map: HashMap<Int, Int>, o2: DataSource, bytes: ByteArray) {
        // Only masked bits are taken from bytes. Example: target 0xF0, mask 0x0F and source 0xAB
        // give (0xF0 & 0xF0) | (0xAB & 0x0F) = 0xFB. bytes must cover every offset in the map.
        for ((offset, mask) in map) {
            o2.bytes[offset] =
                (o2.bytes[offset].toInt() and mask.inv() or (bytes[offset].toInt() and mask)).toByte()
        }
    }

    /** First table edit without an owner, preferring the slider's own cell. */
    fun pickPrimaryCell(g: ModuleDefinition, o2: DataSource): Cell? {
        // Items come from the slider targets, choice edits or plain edits according to the module
        // type, narrowed to this image's firmware. Edits with an unlessOn key are skipped. For a
        // slider module, the target titled like the slider's default_from wins; otherwise the
        // first remaining edit is used.
        val list = gatherItems(g, getEcuName(o2)).map { it as Cell }
        val editCells = list.filter { isTableEdit(it) && it.unlessOn == null }
        val slider = g.slider ?: return editCells.firstOrNull()
        if (g.type != "slider") return editCells.firstOrNull()
        return editCells.firstOrNull { it.title == slider.defaultFrom } ?: editCells.firstOrNull()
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
        o2: DataSource,
        axisHint: DoubleArray,
    ): Measurement2? {
        // axisHint must hold one base value per cell, row-major. An unreadable table gives null.
        val targetGrid = xb1.readValues(o2) ?: return null
        val cells = selectCells(e1, xb1, o2)
        val isScale = e1.kind == "table_scale"

        // Computes one implied amount per selected cell. For a scale, current 110 over base 100
        // gives 1.1, and a zero base is skipped. For an add, current 12 minus base 10 gives 2. The
        // filter drops infinities and NaN, since NaN fails the comparison.
        val gammas = cells.mapNotNull { c0 ->
            val c = c0 as Pair<*, *>
            val r = (c.first as Number).toInt()
            val col = (c.second as Number).toInt()
            val symSum = axisHint[xb1.colCount() * r + col]
            val symFromTgt = if (isScale) {
                if (symSum == 0.0) null else targetGrid[r][col] / symSum
            } else {
                targetGrid[r][col] - symSum
            }
            symFromTgt
        }.filter { abs(it) <= Double.MAX_VALUE }

        if (gammas.isEmpty()) return null
        // lo and hi are the rounded extremes. med is the upper median, so with four amounts it is
        // the third smallest.
        val lo = round6(gammas.minOrNull()!!)
        val hi = round6(gammas.maxOrNull()!!)
        val med = gammas.sorted()[gammas.size / 2]

        // Candidates: the distinct per-cell values (when few), the module's
        // own values, then roundings of the median.
        val rounded = gammas.map { round6(it) }.distinct()
        // Per-cell amounts are tried only when there are at most eight distinct ones. The amounts
        // from collectAxisValues follow them.
        val known = (if (rounded.size > 8) emptyList() else rounded) + collectAxisValues(g, e1)
        // Example: a median of 1.23456 adds 1.23456, 1.23 and 1.235.
        val neatRounds = listOf(
            round6(med),
            Math.round(100 * med) / 100.0,
            Math.round(med * 1000.0) / 1000.0,
        )
        val candidates = (known + neatRounds).distinct()

        // Every candidate is checked on the same trial copy: 160 lacks bit 0x40, so
        // applyAndCheckDefault passes trial on instead of making a fresh copy. Each check rewrites
        // all selected cells before reading back, so leftovers from an earlier candidate don't
        // affect the compared cells. The first candidate that reproduces the current cells is
        // returned with lo and hi.
        val trial = withBytes(o2, o2.bytes.copyOf())
        for (candidate in candidates) {
            if (applyAndCheckDefault(e1, xb1, o2, axisHint, candidate, trial, 160)) {
                return Measurement2(candidate, lo, hi)
            }
        }

        // When no candidate matched, a scale over several cells is bounded by quantisation
        // instead. Each cell's current value, plus or minus half a raw step in display units,
        // divided by its base, gives the range of factors that still yield the same raw value. The
        // ranges of all cells are intersected and the midpoint is used.
        if (isScale && cells.size > 1) {
            val milli = Math.round(med * 1000.0) / 1000.0
            val grid = xb1.readValues(o2)
            val conversion = xb1.equation
            val sliderGamma: Double? = if (grid != null) {
                run range@{
                    val xdf = xb1.xdfFile ?: return@range null
                    val variables = xdf.resolveChannels(o2, conversion)
                    var rangeLo = Double.NEGATIVE_INFINITY
                    var rangeHi = Double.POSITIVE_INFINITY
                    for (c0 in cells) {
                        val c = c0 as Pair<*, *>
                        val r = (c.first as Number).toInt()
                        val col = (c.second as Number).toInt()
                        val byteIdx = xb1.addressOf(o2, r, col) ?: return@range null
                        val raw = TuneUtil.readAsDouble(o2, byteIdx, xb1.data)
                        // Size of one raw step in displayed units.
                        val step = abs(conversion.evaluate(1 + raw, variables) - conversion.evaluate(raw, variables))
                        val symSum = axisHint[xb1.colCount() * r + col]
                        // A zero or unknown step, or a base that isn't positive, abandons this
                        // estimate.
                        if (!(step > 0.0) || !(symSum > 0.0)) return@range null
                        val half = step / 2
                        // Example: a cell at 110 with step 1 and base 100 gives 1.095 to 1.105. A
                        // cell at 221 with base 200 gives 1.1025 to 1.1075. The intersection,
                        // 1.1025 to 1.105, has midpoint 1.10375.
                        rangeLo = maxOf(rangeLo, (grid[r][col] - half) / symSum)
                        rangeHi = minOf(rangeHi, (grid[r][col] + half) / symSum)
                    }
                    // The relative slack of 1e-9 accepts ranges that only touch. An empty
                    // intersection means no single factor fits, and the result is null.
                    if (rangeLo <= rangeHi * 1.000000001) (rangeLo + rangeHi) / 2 else null
                }
            } else {
                null
            }
            // The midpoint is reported as the three-decimal median when within 0.0005 of it,
            // otherwise rounded to six decimals. In the example the median 1.105 is 0.00125 away,
            // so 1.10375 is returned.
            if (sliderGamma != null) {
                return Measurement2(
                    if (abs(sliderGamma - milli) <= 0.0005) milli else round6(sliderGamma),
                    lo,
                    hi,
                )
            }
            // Otherwise an amount is still given when all per-cell amounts agree to three
            // decimals.
            if (Math.round(lo * 1000.0) == Math.round(hi * 1000.0)) {
                return Measurement2(milli, lo, hi)
            }
        }
        // Only the observed range is known.
        return Measurement2(null, lo, hi)
    }

    /** Rounds to 6 decimals. */
    fun round6(v: Double): Double = Math.round(v * 1E06) / 1E06

    /** Current values of the cells an edit touches; null when the table can't be read. */
    fun collectTableValues(edit: Cell, xb1: GridModel, o2: DataSource): ArrayList<Double>? {
        // An unreadable table gives null.
        val grid = xb1.readValues(o2) ?: return null
        val where = edit.where
        val key = edit.kind
        // With a where filter the values follow selectCells order, row by row; for table_curve
        // they follow the cells that ModChecker.curveTargets returns.
        if (where != null || key == "table_curve") {
            val cells: List<Any?> = if (key == "table_curve")
                ModChecker.curveTargets(edit, xb1, o2).map { it.first }
            else
                selectCells(edit, xb1, o2)
            val out = ArrayList<Double>()
            for (c0 in cells) run {
                val c = c0 as Pair<*, *>
                val i = (c.first as Number).toInt()
                val j = (c.second as Number).toInt()
                out.add(grid[i][j])
            }
            return out
        }
        // table_set_rows with a single value reads the listed rows, or all rows, and drops indices
        // outside the table. Every other case returns all cells row by row. Example: rows [0, 5]
        // on a four-row table read row 0 only.
        val rows: List<Any?> = if (key == "table_set_rows" && edit.on !is List<*>) {
            val source: Iterable<Any?> = edit.rows ?: (0 until xb1.rowCount()).toList()
            source.filter {
                val i = (it as Number).toInt()
                i >= 0 && i < grid.size
            }
        } else {
            grid.indices.toList()
        }
        val all = ArrayList<Double>()
        for (i in rows) run {
            grid[(i as Number).toInt()].forEach { all.add(it) }
        }
        return all
    }

    /**
     * Only these two kinds are combined with a base value through combineValue and detected by
     * detectAppliedScale.
     */
    fun isTableEdit(e1: Cell): Boolean =
        e1.kind == "table_add" || e1.kind == "table_scale"

    /**
     * For each table_rescale edit, returns every selected cell with the value it held before the
     * rescale. baseClean is computed on a copy holding the original bytes.
     */
    fun rescaleCurves(list: ArrayList<Cell>, o2: DataSource, ob1: XdfFile): ArrayList<Pair<GridModel, List<Pair<Pair<Int, Int>, Double>>>> {
        val base = cloneRom(o2)
        val baseClean = ModChecker.bytePatchesPresent(list, base, ob1)

        val items = ArrayList<Any?>()
        for (e0 in list) run {
            val e1 = e0 as Cell
            if (e1.kind != "table_rescale") return@run
            items.add(e1)
        }

        val changes = ArrayList<Pair<GridModel, List<Pair<Pair<Int, Int>, Double>>>>()
        for (e0 in items) run {
            val e1 = e0 as Cell
            val tab = findTarget(ob1, e1) as? GridModel ?: return@run
            val tabG = tab.readValues(o2) ?: return@run
            val obj = e1.on
            val factor = toDouble(obj)

            // When those patches are absent from the original, the expected rescaled table is
            // rebuilt on a copy as the original values times the factor.
            val rawG = if (!baseClean) tab.readValues(base) else null
            var usedRaw = false
            val expect2D = if (rawG != null) {
                val expCopy = withBytes(o2, base.bytes.copyOf())
                for (c0 in selectCells(e1, tab, o2)) run {
                    val c = c0 as Pair<*, *>
                    val i = (c.first as Number).toInt()
                    val j = (c.second as Number).toInt()
                    tab.writeValue(expCopy, i, j, rawG[i][j] * factor)
                }
                usedRaw = true
                tab.readValues(expCopy)
            } else null

            // Cells that match the rebuild map back exactly to their original values, with no
            // rounding from division; other cells are divided by the factor. Example: with factor
            // 2 and original 50, a current 100 that matches the rebuild gives 50, and a current 90
            // gives 45.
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
    fun applyRescales(list: List<Cell>, o2: DataSource, ob1: XdfFile, o3: DataSource) {
        // expect holds the original bytes of o3. Example: a constant at 50 and its linked constant
        // at 40 originally, with the linked constant now 45 in o3, set the constant in o2 to 50 -
        // 40 + 45 = 55, keeping the gap of 10. Edits whose constants are missing or unreadable are
        // skipped.
        val expect = cloneRom(o3)
        for (e0 in list) run {
            val e1 = e0 as Cell
            val targetId = e1.keepGapTo ?: return@run
            val tab = ob1.constants.firstOrNull { dt -> dt.title == e1.title } ?: return@run
            val ta = ob1.constants.firstOrNull { dt -> dt.title == targetId } ?: return@run
            val factor = ta.evaluate(o3) ?: return@run
            val oldVal = tab.evaluate(expect) ?: return@run
            val taVal = ta.evaluate(expect) ?: return@run
            tab.setValue(o2, oldVal - taVal + factor)
        }
    }

    /** The module's edits, minus those whose match key passes isSwitchActive. */
    fun filterInactive(g: ModuleDefinition, o2: DataSource, ob1: XdfFile): ArrayList<Cell> {
        // unlessOn holds a module id. isSwitchActive treats unknown ids as inactive, so such edits
        // are kept.
        val edits = (g.edits as List<Cell>)
        return edits.filterTo(ArrayList()) { ed ->
            val key = (ed as Cell).unlessOn
            key == null || !isSwitchActive(o2, ob1, key)
        }
    }

    /**
     * Expects an object mapping each key to an object of table names and number lists. Any parse
     * or cast failure empties the whole result rather than keeping part of it.
     */
    fun parseSettings(jsonStr: String): HashMap<String, Map<String, DoubleArray>> {
        val result = HashMap<String, Map<String, DoubleArray>>()
        try {
            val parsed = ExprParser(jsonStr, 1).parseValue() as Map<*, *>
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
            result.clear()
        }
        // The result always replaces sharedCache, even when empty, so tableMap won't read
        // activeSource again until the cache is set to null.
        sharedCache = result
        return result
    }

    /** Items of the module's slider, choices or edits, narrowed by selectForSide. */
    fun gatherItems(g: ModuleDefinition, ecuName: String): ArrayList<Cell> {
        // A slider module without a slider block yields nothing. For choice modules, the edits of
        // every choice are joined.
        val raw: List<Cell> = when (g.type) {
            "slider" -> (g.slider?.targets as List<Cell>?) ?: listOf()
            "choice" -> (g.choices as List<ModChoice>).flatMap { it.edits as List<Cell> }
            else -> (g.edits as List<Cell>)
        }
        return selectForSide(ecuName, raw)
    }

    /**
     * Applies the edits in order, so later edits see earlier writes. orig supplies floors,
     * ceilings, fill references and restore values, and live supplies linked constant values. By
     * default orig is a clone holding the original bytes and live is the image itself.
     */
    fun applyEdits(edits: List<Cell>, image: DataSource, xdf: XdfFile, orig: DataSource = cloneRom(image), selected: List<Double> = emptyList(), live: DataSource = image) {
        val cells = selectForSide(getEcuName(image), edits)
        // Whether a range group is active for this pass; decided once for all cells.
        val groupActive = ModChecker.bytePatchesPresent(cells, image, xdf)
        for (s in cells) {
            // Edits whose target is missing, or of another type, have no effect.
            val d = findTarget(xdf, s)
            val isMin = s.atLeastOriginal
            val isMax = s.atMostOriginal
            val mapKey = s.with
            val keyName = s.kind
            val value = s.on
            when (d) {
                // Embedded data: copy the byte blob verbatim to its offset, unless it is
                // guarded and a range group is active.
                is XdfPatch -> {
                    // Patches without a base are always written; patches with one are skipped
                    // while a range group is active. An address that readInt can't map skips the
                    // patch.
                    if (d.base == null || !groupActive) {
                        val base = readInt(image, d.address) ?: continue
                        System.arraycopy(d.bytes, 0, image.bytes, base, d.bytes.size)
                    }
                }
                is XdfConstant -> {
                    // A constant linked through with takes the linked constant's value in live
                    // plus computeDelta. Example: linked value 100 and delta 5 write 105. A
                    // missing linked constant writes nothing.
                    if (mapKey != null) {
                        val keyCell = xdf.constants.firstOrNull { it.title == mapKey }
                        keyCell?.evaluate(live)?.let { d.setValue(image, it + computeDelta(image, s, xdf)) }
                    } else d.setValue(image, toDouble(value))
                }
                is XdfFlag -> d.writeFlag(image, value == true || (value is Number && value.toInt() != 0))
                is GridModel -> when {
                    // 'set' rows: a list of row vectors written row-major over the whole table
                    keyName == "table_set_rows" && value is List<*> -> {
                        // Nested lists are flattened, single values are kept, and the result is
                        // written row-major. Extra values are ignored, and cells past the end of
                        // the list keep their values. Example: [[1,2,3],[4]] on a 2x3 table writes
                        // row 0 and the first cell of row 1.
                        val flat = value.flatMap { (it as? List<*>) ?: listOf(it) }.map { toDouble(it) }
                        var k = 0
                        for (r in 0 until d.rowCount()) for (c in 0 until d.colCount()) {
                            if (k < flat.size) d.writeValue(image, r, c, flat[k])
                            k++
                        }
                    }
                    keyName == "table_set_rows" -> {
                        // Writes one value into every cell of the listed rows, or of all rows.
                        // Indices at or past the row count are skipped.
                        val range = (s.rows as List<Int>?) ?: (0 until d.rowCount()).toList()
                        for (r in range) if (r < d.rowCount()) for (c in 0 until d.colCount()) {
                            d.writeValue(image, r, c, toDouble(value))
                        }
                    }
                    // Each selected cell becomes its offset from the reference row in orig plus
                    // the edit value. Example: orig 30 with reference 20 and value 25 gives 35. A
                    // cap of 32 with an original of 30 yields 32, while an original of 40 widens
                    // the cap to 40 and 35 stays. Without a matching reference row nothing is
                    // written. table_fill without shapeRow falls through to the last branch.
                    keyName == "table_fill" && s.shapeRow != null -> {
                        val zones = findFillTargets(s, d, orig)
                        if (zones != null) {
                            val ranges = d.readValues(orig)
                            if (ranges != null) for ((zone, base0) in zones) {
                                val (z0, z1) = zone
                                val newNative = base0 + toDouble(value)
                                // Clamp each written value between the caps, widened so that
                                // the cell's original value always lies inside the range.
                                val bv = ranges[z0][z1]
                                d.writeValue(image, z0, z1,
                                    newNative.coerceIn(minOf(s.clampMin ?: newNative, bv), maxOf(s.clampMax ?: newNative, bv)))
                            }
                        }
                    }
                    keyName == "table_curve" -> {
                        // With atLeastOriginal, each curve value is raised to at least both the
                        // original and the current cell. atMostOriginal is not applied here.
                        val floorV = if (isMin) d.readValues(orig) else null
                        val current = if (isMin) d.readValues(image) else null
                        for ((zone, dv) in ModChecker.curveTargets(s, d, image)) {
                            val (z0, z1) = zone
                            val curveDv = if (floorV != null && current != null) maxOf(dv, floorV[z0][z1], current[z0][z1]) else dv
                            d.writeValue(image, z0, z1, curveDv)
                        }
                    }
                    isTableEdit(s) -> {
                        // Finds the stored base the image was built from by trying the neutral
                        // value, this edit's value and the selected values; when none fits, the
                        // edit is skipped. Each selected cell then becomes the base combined with
                        // the edit value, with the detected offset as the floor for add edits.
                        val perZone = detectAppliedScale(s, d, image, (listOf(neutralValue(s), toDouble(value)) + selected)
                            .distinct(), null)
                        if (perZone != null) {
                            val vals = perZone.values
                            val minSafe = perZone.offset
                            // The original grid is read only when it serves as a floor or ceiling.
                            val base = if (isMin || isMax) d.readValues(orig) ?: continue else null
                            val clamped = selectCells(s, d, image)
                            for ((r, c) in clamped) {
                                var newDv = combineValue(s, vals[r * d.colCount() + c], toDouble(value), minSafe)
                                base?.get(r)?.get(c)?.let {
                                    when {
                                        // Example: a scale of 1.1 on base 100 gives 110; with
                                        // atLeastOriginal and an original of 115 the cell stays at
                                        // 115. applyTableScale then nudges the raw value into the
                                        // scale limits.
                                        isMin -> newDv = maxOf(newDv, it)
                                        isMax -> newDv = minOf(newDv, it)
                                    }
                                }
                                applyTableScale(s, d, image, r, c, newDv, vals[r * d.colCount() + c], base?.get(r)?.get(c))
                            }
                        }
                    }
                    keyName == "table_blend" -> {
                        // Needs cached arrays of this table's size for both tables. Value 0 writes
                        // this table's cached values and 1 writes the other table's. Example: 10
                        // and 20 with value 0.3 give 13.
                        if (findCachedCells(image, d) == null) continue
                        val flat = findCachedCells(image, d)!!
                        val l2Table = xdf.tables.first { it.title == s.with }
                        val l2Flat = findCachedCells(image, l2Table)!!
                        for (r in 0 until d.rowCount()) for (c in 0 until d.colCount()) {
                            val base = flat[r * d.colCount() + c]
                            val diff = l2Flat[r * d.colCount() + c] - flat[r * d.colCount() + c]
                            d.writeValue(image, r, c, toDouble(value) * diff + base)
                        }
                    }
                    keyName == "table_stock" -> {
                        // Writes the first cached copy; without one the table is left as it is.
                        val lf = findCachedCells(image, d)
                        if (lf != null) for (r in 0 until d.rowCount()) for (c in 0 until d.colCount()) {
                            d.writeValue(image, r, c, lf[r * d.colCount() + c])
                        }
                    }
                    keyName == "table_restore" -> {
                        // Copies the selected cells back from orig; an unreadable original skips
                        // the edit.
                        val vals = d.readValues(orig) ?: continue
                        for ((r, c) in selectCells(s, d, image)) d.writeValue(image, r, c, vals[r][c])
                    }
                    keyName == "table_rescale" -> {
                        // Rescale the table from its current values, only while no range group is active.
                        if (!groupActive) {
                            // Multiplies the current values, so applying the edit twice scales
                            // twice.
                            val vals = d.readValues(image) ?: continue
                            for ((r, c) in selectCells(s, d, image)) d.writeValue(image, r, c, vals[r][c] * toDouble(value))
                        }
                    }
                    else -> for ((r, cc) in selectCells(s, d, image)) d.writeValue(image, r, cc, toDouble(value))
                }
            }
        }
    }

    /**
     * Only fill and set_rows slider targets without a reference row count, and tables whose values
     * are all equal add nothing. Returns null when no values were collected; otherwise passes
     * their minimum, maximum and count to the result.
     */
    fun summarizeFills(m: ModuleDefinition, image: DataSource, xdf: XdfFile): d.e_2<Double?, Double?, Int>? {
        val slider = m.slider ?: return null
        val values = mutableListOf<Double>()
        for (s in selectForSide(getEcuName(image), (slider.targets as List<Cell>))) {
            if ((s.kind != "table_fill" && s.kind != "table_set_rows") || s.shapeRow != null) continue
            val d = findTarget(xdf, s) as? GridModel ?: continue
            val fills = collectTableValues(s, d, image) ?: continue
            if (fills.distinct().size > 1) values.addAll(fills)
        }
        if (values.isEmpty()) return null
        return d.e_2(values.minOrNull(), values.maxOrNull(), values.size)
    }

    /** Cached values of [name] under [key], or null when absent or not of length [size]. */
    fun lookupValues(key: String?, size: Int, name: String?): DoubleArray? {
        // A size mismatch means the cached copy doesn't fit this definition, so it is ignored.
        if (key != null) {
            val values = tableMap[key]?.get(name)
            if (values != null && values.size == size) return values
        }
        return null
    }

    /**
     * The reference row is the one whose row-axis value equals shapeRow within 1e-6; if none
     * matches, the result is null. Each selected cell is paired with its value minus the same
     * column in that row.
     */
    private fun findFillTargets(e1: Cell, xb1: GridModel, image: DataSource): ArrayList<Pair<Pair<Int, Int>, Double>>? {
        val base = xb1.rowAxis(image) ?: return null
        val ds = xb1.readValues(image) ?: return null
        val row = base.indices.firstOrNull { abs(base[it] - e1.shapeRow!!) < 1e-6 } ?: return null
        return selectCells(e1, xb1, image).map { it to (ds[it.first][it.second] - ds[row][it.second]) }
            .let { ArrayList(it) }
    }

    /**
     * The axis comes from a copy holding the original bytes and the values from the current image.
     * Only selected cells in the reference row are returned.
     */
    private fun findMatchingValues(e1: Cell, xb1: GridModel, image: DataSource): ArrayList<Double>? {
        val base = xb1.rowAxis(cloneRom(image)) ?: return null
        val ds = xb1.readValues(image) ?: return null
        val row = base.indices.firstOrNull { abs(base[it] - e1.shapeRow!!) < 1e-6 } ?: return null
        return selectCells(e1, xb1, image).filter { it.first == row }
            .mapTo(ArrayList()) { ds[it.first][it.second] }
    }

    /** Titles of tables whose fill values differ, with their number of distinct values. */
    fun countFillGroups(m: ModuleDefinition, image: DataSource, xdf: XdfFile): List<Pair<String, Int>> {
        // Same selection as summarizeFills, but reported per table title with its count of
        // distinct values.
        val slider = m.slider ?: return emptyList()
        val groups = mutableListOf<Pair<String, Int>>()
        for (s in selectForSide(getEcuName(image), (slider.targets as List<Cell>))) {
            if ((s.kind != "table_fill" && s.kind != "table_set_rows") || s.shapeRow != null) continue
            val d = findTarget(xdf, s) as? GridModel ?: continue
            val fills = collectTableValues(s, d, image) ?: continue
            val distinct = fills.distinct().size
            if (distinct > 1) groups.add(d.title to distinct)
        }
        return groups
    }

    /**
     * Axes are read only when a bound is set, and a cell index beyond its axis passes null to
     * inRange. The result is the cross product of matching rows and columns, row-major; without a
     * filter every cell is selected.
     */
    fun selectCells(e1: Cell, xb1: GridModel, image: DataSource): ArrayList<Pair<Int, Int>> {
        val filter = e1.where
        val rv = if (filter?.rowMin == null && filter?.rowMax == null) null else xb1.rowAxis(image)
        val cv = if (filter?.colMin == null && filter?.colMax == null) null else xb1.columnAxis(image)
        val rows = (0 until xb1.rowCount()).filter { r ->
            rv == null || inRange(rv.getOrNull(r), filter?.rowMin, filter?.rowMax)
        }
        val cols = (0 until xb1.colCount()).filter { c ->
            cv == null || inRange(cv.getOrNull(c), filter?.colMin, filter?.colMax)
        }
        return rows.flatMap { r -> cols.map { c -> r to c } }.let { ArrayList(it) }
    }

    /** Scales the value for table_scale; otherwise adds the edit value, taking the larger of the value and minSafe plus the edit value when minSafe is set. */
    private fun combineValue(e1: Cell, dv: Double, value: Double, minSafe: Double?): Double =
        if (e1.kind == "table_scale") dv * value
        else if (minSafe != null) maxOf(dv, minSafe + value) else dv + value

    /**
     * Firmware "both" matches every side, including "?".
     */
    fun selectForSide(side: String, list: List<Cell>): ArrayList<Cell> {
        return list.filterTo(ArrayList<Cell>()) { e: Cell -> e.firmware == "both" || e.firmware == side }
    }

    /**
     * Only plain edits count, not slider targets or choices, and an empty list is not applicable.
     */
    fun isApplicable(m: ModuleDefinition, t: DataSource): Boolean {
        val cells = selectForSide(getEcuName(t), (m.edits as List<Cell>))
        return cells.isNotEmpty() && cells.all { cell -> isCellSupported(cell) }
    }

    /**
     * Candidate amounts for detection, built from the neutral value and either the slider's stops,
     * for slider modules, or the edit's own value.
     */
    fun collectAxisValues(g: ModuleDefinition, cell: Cell): List<Double> {
        val list = listOf(neutralValue(cell))
        val sliderSpec = if (g.type == "slider") g.slider else null
        val values: List<Double> = sliderSpec?.let { spec -> sliderValues(spec) } ?: listOf(toDouble(cell.on))
        return e.q_2.D0(e.q_2.S0(list, values))
    }

    /**
     * Unrecognised images, and recognised types whose firmware or variant isn't listed, give "?",
     * which selectForSide matches only to "both" edits.
     */
    fun getEcuName(image: DataSource): String {
        if (image is Ms42TuneFile) {
            if (image.firmware() != Firmware.UNKNOWN && image.firmware().family == DmeFamily.MS42) {
                return getFirmwareName(image.firmware())
            }
        } else if (image is TuneData2) {
            if (image.firmware() != Firmware.UNKNOWN && image.firmware().family == DmeFamily.MS43) {
                return getFirmwareName(image.firmware())
            }
        } else if (image is Ms45Tune) {
            if (image.recognised) {
                when (image.variant) {
                    Ms45Variant.MS45_0 -> return "MS450"
                    Ms45Variant.MS45_1 -> return "MS451"
                    else -> {}
                }
            }
        } else if (image is Ms41Ecu) {
            if (image.definitionName() != null) {
                return "MS41_" + image.tuneId
            }
        } else if (image is MssImage) {
            val variantName: String? = image.variant
            if (variantName != null) {
                return "MSS54_$variantName"
            }
        }
        return "?"
    }

    /**
     * Writes [value] into the cell; for table_scale cells on integer data the raw value is then
     * stepped (a few raw units at most) until it lies within the cell's limits scaled by [baseValue].
     */
    fun applyTableScale(cell: Cell, grid: GridModel, image: DataSource, row: Int, col: Int, value: Double, baseValue: Double, stockValue: Double?) {
        // Example of nudging: after writing a value that reads back as 110.3 against a ceiling of
        // 110, the raw value moves one unit at a time in the direction that lowers the displayed
        // value. That direction is chosen by comparing the display at raw + 1 with the display at
        // raw.
        grid.writeValue(image, row, col, value)
        val dataInfo = grid.data
        val extent = grid.equation
        // Non-scale edits, floating-point data and bases of zero or below keep the plain write.
        if (cell.kind != "table_scale" || dataInfo.floatingPoint || baseValue <= 0.0) {
            return
        }
        val y: Number? = cell.scaleMax
        // upper comes from the maximum limit and acts as the ceiling in the first loop.
        // Example: a maximum of 1.1 with base 100 gives a ceiling of 110.
        var upper: Double? = if (y != null) y.toDouble() * baseValue else null
        val x: Number? = cell.scaleMin
        var lower: Double? = if (x != null) x.toDouble() * baseValue else null
        // atLeastOriginal raises the ceiling to the stock value, so a cell kept at stock isn't
        // pulled down. Example: ceiling 110 and stock 115 give 115. atMostOriginal lowers the
        // floor in the same way.
        if (stockValue != null && cell.atLeastOriginal && upper != null) {
            upper = max(upper, stockValue)
        }
        if (stockValue != null && cell.atMostOriginal && lower != null) {
            lower = min(lower, stockValue)
        }
        if (upper == null && lower == null) {
            return
        }
        // Without an address or definition, the plain write stands.
        val index = grid.addressOf(image, row, col) ?: return
        val xdf: XdfFile = grid.xdfFile ?: return
        val map = xdf.resolveChannels(image, extent)
        var raw = TuneUtil.readAsDouble(image, index, dataInfo)
        var steps = 0
        val climbs = extent.evaluate(raw + 1.0, map) > extent.evaluate(raw, map)
        var moved = false
        // The ceiling loop moves at most four raw units. The floor loop shares the counter and
        // stops once it reaches eight. Both allow a relative slack of 1e-12.
        while (upper != null && extent.evaluate(raw, map) > upper + abs(upper) * 1.0E-12) {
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
            // The raw value is truncated to a Long and written only when it moved, so writes
            // already within the limits stay untouched.
            writeRawValue(image, index, dataInfo, raw.toLong())
        }
    }

    /** Stores [raw] as the element at array index [index], in the element's size and byte order. */
    fun writeRawValue(image: DataSource, index: Int, data: XdfData, raw: Long) {
        // Example: raw 0x1234 in two bytes is stored as 0x12, 0x34, or as 0x34, 0x12 when
        // lsbFirst. Only the low bytes are kept, so a negative value stores its two's complement.
        // index must leave room for size bytes.
        val size = data.sizeBytes()
        val bytes = image.bytes
        for (i in 0 until size) {
            val shift = 8 * (if (data.lsbFirst) i else size - 1 - i)
            bytes[index + i] = (raw ushr shift).toByte()
        }
    }

    /**
     * Firmware values other than the three listed give "?".
     */
    fun getFirmwareName(f: Firmware): String = when (f) {
        Firmware.MS430069 -> "MS430069"
        Firmware.MS43X001 -> "MS43X001"
        Firmware.MS42_0110C6 -> "MS42_0110C6"
        else -> "?"
    }

    /**
     * For an edit linked through with, an active switch module that edits the same constant with
     * the same link supplies its on value as the delta. Otherwise the delta is the gap between the
     * two constants in a copy holding the original bytes; for example, 90 and 80 give 10. Unlinked
     * edits and missing constants give 0.
     */
    fun computeDelta(image: DataSource, cell: Cell, xdf: XdfFile): Double {
        val matchKey = cell.with
        val group = cell.title

        if (matchKey != null) {
            // Checks the switch modules in turn; each check runs isSwitchActive, which applies
            // edits to copies of the image.
            val g: ModuleDefinition? = modsByName.values.firstOrNull { mod ->
                mod.type == "switch" && (mod.edits as List<Cell>).any { edit -> edit.title == group && edit.with == matchKey } && isSwitchActive(image, xdf, mod.id)
            }
            if (g != null) {
                return toDouble((g.edits as List<Cell>).first { edit -> edit.title == group && edit.with == matchKey }.on)
            }

            val untouched = cloneRom(image)
            var source: XdfConstant? = null
            for (constant in xdf.constants) {
                if (constant.title == group) {
                    source = constant
                    break
                }
            }
            val sourceValue = source?.evaluate(untouched) ?: return 0.0

            var target: XdfConstant? = null
            for (constant in xdf.constants) {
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

    /**
     * True when some cached copy for this image type holds the table under its title at its full
     * size.
     */
    fun hasData(image: DataSource, grid: GridModel): Boolean {
        val list = collectValues(image)
        if (list.isEmpty()) {
            return false
        }

        val iterator: Iterator<*> = list.iterator()

        while (iterator.hasNext()) {
            val values = (iterator.next() as MutableMap<*, *>).get(grid.title) as DoubleArray?
            if (values != null && values.size == grid.rowCount() * grid.colCount()) {
                return true
            }
        }

        return false
    }

    /**
     * Unknown ids, non-switch modules and modules for which whyNotApplicable gives a reason count
     * as inactive. ALREADY also counts as active, because the edits then change nothing.
     */
    fun isSwitchActive(image: DataSource, xdf: XdfFile, id: String): Boolean {
        val g = modsByName[id] ?: return false
        if (g.type != "switch" || whyNotApplicable(g, image, xdf) != null) {
            return false
        }
        val list = (g.edits as List<Cell>)
        // All edits are checked, including those gated by unlessOn, on top of the module this one
        // requires.
        val untouched = applyLinkedMod(g, image, xdf)
        val state = evaluateStateFromList(list, image, xdf, untouched)
        if (state != ModState.ON) return state == ModState.ALREADY
        return true
    }

    /**
     * With an " over stock" slider the shown value is absolute: stock 100 and delta 5 give "105"
     * plus the unit. Otherwise the delta itself is shown, with a plus sign for non-scale edits
     * from 0.0005 up and never for scale edits.
     */
    fun formatDelta(delta: Double, image: DataSource, g: ModuleDefinition, xdf: XdfFile, withUnit: Boolean): String {
        var unit = ModChecker.sliderUnit(g)
        val peak = getSliderPeak(g, image, xdf)
        if (peak != null) {
            val shifted = peak + delta
            val text = formatValue(shifted)
            val suffix: String
            suffix = if (withUnit) " $unit" else ""
            return text + suffix
        } else {
            val cell = pickPrimaryCell(g, image)
            val isScale = cell?.kind == "table_scale"
            val valueText = formatValue(delta)
            val sign: String
            if (!isScale && delta >= 5.0E-4) {
                sign = "+"
            } else {
                sign = ""
            }

            val unitText: String
            if (withUnit && unit.length != 0) {
                // The unit gets a leading space unless the call on the degree sign returns true.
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
    fun detectAppliedScale(cell: Cell, grid: GridModel, image: DataSource, amounts: List<Number>, target: DataSource?): CurveData? {
        // Each candidate base comes from a cached map holding this table at full size. With
        // floorOf set, that map must also hold the named table; a value derived from it plus
        // floorBy becomes the floor for add edits, and maps lacking it are skipped.
        val candidates = ArrayList<Pair<DoubleArray, Double?>>()
        for (entry in collectValues(image)) {
            val map = entry as Map<*, *>
            var candidate: Pair<DoubleArray, Double?>? = null
            val values = map.get(grid.title) as DoubleArray?
            if (values != null && values.size == grid.rowCount() * grid.colCount()) {
                val limitKey = cell.floorOf
                if (limitKey == null) {
                    candidate = Pair(values, null)
                } else {
                    val limitValues = map.get(limitKey) as DoubleArray?
                    if (limitValues != null) {
                        val limitBase = e.o.E0(limitValues)
                        if (limitBase != null) {
                            candidate = Pair(values, limitBase + cell.floorBy)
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
        // An unreadable current table gives null.
        val original = grid.readGrid(image) ?: return null
        val cells = selectCells(cell, grid, image)
        val clampLow = cell.atLeastOriginal
        val clampHigh = cell.atMostOriginal
        // Without a target, the trials go to a private copy. A given target is written and then
        // restored in the finally block.
        val work: DataSource = if (target == null) {
            val bytes = image.getBytes()
            withBytes(image, bytes.copyOf(bytes.size))
        } else {
            target
        }
        // Clamped edits need the original table; if it can't be read, the result is null.
        val stock: Array<DoubleArray>? = if (!clampLow && !clampHigh) null else (grid.readGrid(cloneRom(image)) ?: return null)
        try {
            for ((values, limit) in candidates) {
                var best: CurveData? = null
                for (amountNumber in amounts) {
                    val amount = amountNumber.toDouble()
                    // Every selected cell is rewritten for each amount, so the readback reflects
                    // only this amount.
                    for ((rowNumber, colNumber) in cells) {
                        val row = rowNumber.toInt()
                        val col = colNumber.toInt()
                        var newValue = combineValue(cell, values[grid.colCount() * row + col], amount, limit)
                        val stockValue = stock?.get(row)?.get(col)
                        if (stockValue != null) {
                            if (clampLow) {
                                newValue = max(newValue, stockValue)
                            } else if (clampHigh) {
                                newValue = min(newValue, stockValue)
                            }
                        }
                        val baseValue = values[grid.colCount() * row + col]
                        applyTableScale(cell, grid, work, row, col, newValue, baseValue, stock?.get(row)?.get(col))
                    }
                    // An unreadable trial skips the amount, and any selected cell that differs
                    // from the current image rejects it.
                    val result = grid.readGrid(work) ?: continue
                    if (cells.any { (row, col) -> result[row.toInt()][col.toInt()] != original[row.toInt()][col.toInt()] }) {
                        continue
                    }
                    // Without clamping, the first matching amount wins, in the order given.
                    if (stock == null) {
                        return CurveData(values, amount, limit)
                    }
                    // With clamping several amounts can give the same cells: keep the outermost one.
                    val current = best
                    // Example: with atLeastOriginal, base 100 and stock 110, amounts 1.0 and 1.05
                    // both clamp to 110, so 1.05 is kept. With atMostOriginal the smallest
                    // matching amount is kept.
                    if (current == null || (if (clampHigh) amount < current.scale else amount > current.scale)) {
                        best = CurveData(values, amount, limit)
                    }
                }
                if (best != null) {
                    return best
                }
                if (stock == null) {
                    continue
                }
                // When no amount matched for this base but every selected cell equals the
                // original, the neutral amount is reported.
                if (cells.all { (row, col) -> original[row.toInt()][col.toInt()] == stock[row.toInt()][col.toInt()] }) {
                    return CurveData(values, neutralValue(cell), limit)
                }
            }
            return null
        } finally {
            // Puts the current values back into the caller's target, also on early return or
            // exception.
            if (target != null) {
                for ((row, col) in cells) {
                    grid.writeValue(work, row.toInt(), col.toInt(), original[row.toInt()][col.toInt()])
                }
            }
        }
    }

    // ─── computeValue ──────────────────────────────────────────────────────────────

    /**
     * Computes the live slider number shown to the user, or null when it can't be read.
     */
    fun computeValue(
        m:   ModuleDefinition,
        i: DataSource,
        xdf: XdfFile
    ): Double? {
        // Strategies are tried in a fixed order and the first that applies decides. When the
        // default table is a table edit and detection fails, the result is null rather than
        // falling through to later strategies.
        val det = m.slider ?: return null
        val tgt = (det.targets as List<Cell>)
        val default       = det.defaultFrom

        // Usable targets backed by tune tables: read the tuned table directly.
        val key1 = tgt.any { isTableEdit(it) } &&
                   tuneTables(m, i, xdf).isNotEmpty()
        // Returns readTable's marker, which may be null.
        if (key1) { return readTable(m, i, xdf)?.marker }

        // Usable target bound to the slider: evaluate its table at the stock value and slider stops.
        val tableTarget = tgt.firstOrNull {
            it.title == default &&
                isTableEdit(it)
        }
        if (tableTarget != null) {
            val table = findTarget(xdf, tableTarget) as? GridModel
            if (table != null) {
                // Candidates are built from the neutral value and the slider stops, and are
                // matched against the stored base tables.
                val list = e.q_2.D0(e.q_2.S0(listOf(neutralValue(tableTarget)), sliderValues(det)))
                val h = detectAppliedScale(tableTarget, table, i, list, null)
                if (h != null) return h.scale
            }
            return null
        }

        // Axis named like the slider: convert its raw value for display.
        val axis = xdf.constants.firstOrNull { it.title == default }
        if (axis != null) {
            val raw = axis.evaluate(i)
            // The constant's value is converted by the slider's toDisplay.
            if (raw != null) return det.toDisplay(raw.toDouble())
        }

        val table = xdf.tables.firstOrNull { (it.title == default) }
            ?: return null
        val ds = table.readGrid(i)
            ?: return null

        val mappedTarget = tgt.firstOrNull {
            it.title == default &&
                it.shapeRow != null
        }
        if (mappedTarget != null) {
            // Uses the selected cells of the reference row in the current values.
            val rawValues = findMatchingValues(mappedTarget, table, i)
                ?: return null
            return e.q_2.O0(rawValues)
        }

        val boundedTarget = tgt.firstOrNull {
            it.title == default &&
                it.rows != null
        }
        if (boundedTarget != null) {
            val rawValues = collectTableValues(boundedTarget, table, i)
                ?: return null
            return e.q_2.O0(rawValues)
        }

        // Fallback: the cells of the rows listed by the target's indices, or of all rows.
        val rowTarget = tgt.firstOrNull { it.title == default }
        // Fallback; listed rows outside the table are dropped.
        val flatIndices = rowTarget?.rows as List<Int>?
        val matched =
            if (flatIndices == null) {
                e.o.J0(ds)
            } else {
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
        m: ModuleDefinition,
        i: DataSource,
        xdf: XdfFile
    ): ModState {
        // Switches backed by tune tables are checked by simulating both switch states.
        if (m.type == "switch" && isApplicable(m, i)) {
            // Only switch modules whose plain edits for this firmware are all supported take this
            // path, and only when tuneTables finds target tables.
            val sliderTables = tuneTables(m, i, xdf)
            if (sliderTables.isNotEmpty()) {
                // A missing context reports CUSTOM.
                val context = buildContext(m, i, xdf) ?: return ModState.CUSTOM
                val edits = gatherItems(m, getEcuName(i))

                val sliderEdits = edits.filterTo(ArrayList()) { isTableEdit(it) }

                // Both checks share state2, a copy of the current bytes, and ON is tested before
                // OFF.
                val state2 = withBytes(i, i.bytes.copyOf())
                if (ModChecker.allApplied(
                        sliderEdits, xdf, m, context, i, state2, true
                    )
                ) return ModState.ON
                val off = ModChecker.allApplied(
                    sliderEdits, xdf, m, context, i, state2, false
                )
                if (off) return ModState.OFF
                return ModState.CUSTOM
            }
        }

        // Edits gated by an active switch are left out, and the required module applied to a copy
        // serves as the baseline.
        val activeMods = filterInactive(m, i, xdf)
        val linked = applyLinkedMod(m, i, xdf)
        return evaluateStateFromList(activeMods, i, xdf, linked)
    }

    /**
     * Runs state detection on already-collected [activeMods], optionally on top of
     * the [linked] image.
     */
    fun evaluateStateFromList(
        activeMods: List<Cell>,
        i: DataSource,
        xdf: XdfFile,
        linked: DataSource?,
    ): ModState {
        // For table-only edits, each target is matched against the stored bases with the neutral
        // value and its own value.
        val activeTypes = selectForSide(getEcuName(i), activeMods)

        // All targets usable: compare evaluated table values against stock and mod values.
        if (activeTypes.isNotEmpty() && activeTypes.all { isTableEdit(it) }) {
            val state2 = withBytes(i, i.bytes.copyOf())
            val results = activeTypes.mapNotNull { target ->
                val table = findTarget(xdf, target) as? GridModel
                if (table != null) {
                    val values = listOf(neutralValue(target), toDouble(target.on))
                    // detectAppliedScale restores state2 after each call.
                    val h = detectAppliedScale(target, table, i, values, state2)
                    Pair(target, h)
                } else {
                    null
                }
            }
            if (results.isNotEmpty()) {
                // Example: for a 1.1 scale, cells matching base times 1.0 count as OFF and base
                // times 1.1 as ON, while a mix or no match gives CUSTOM. Edits whose table is
                // missing are left out, and if none remain the state is CUSTOM.
                if (results.any { it.second == null }) return ModState.CUSTOM
                if (results.all { it.second!!.scale == neutralValue(it.first) }) return ModState.OFF
                if (results.all { it.second!!.scale == toDouble(it.first.on) }) return ModState.ON
                return ModState.CUSTOM
            }
            return ModState.CUSTOM
        }

        // Rescales, and byte edits carrying their own stock, are left out of the comparisons
        // below.
        val edits = activeTypes.filter { target ->
            target.kind != "table_rescale" && (target.kind != "bytes" || target.stock == null)
        }

        // Listener targets switch raw bytes between an on pattern and an optional off pattern.
        val listeners = edits.mapNotNull { findTarget(xdf, it) as? XdfPatch }
        // Pattern path: every remaining edit targets a patch, and at least one patch has an off
        // pattern. The state is ON when each patch's bytes read at its mapped offset equal its on
        // bytes, and OFF when each patch with an off pattern matches that pattern; otherwise it is
        // CUSTOM. An unmappable offset fails the match.
        if (listeners.isNotEmpty() && listeners.size == edits.size && listeners.any { it.stock != null }) {
            val onAll = listeners.all { l ->
                val live = readInt(i, l.address)?.let { start ->
                    e.o.r0(start, start + l.bytes.size, i.bytes)
                }
                live != null && live.contentEquals(l.bytes)
            }
            if (onAll) return ModState.ON
            val offAll = listeners.all { l ->
                val off = l.stock
                if (off != null) {
                    val live = readInt(i, l.address)?.let { start ->
                        e.o.r0(start, start + l.bytes.size, i.bytes)
                    }
                    live != null && live.contentEquals(off)
                } else {
                    true
                }
            }
            if (!offAll) return ModState.CUSTOM
            if (listeners.any { it.stock != null }) return ModState.OFF
            return ModState.CUSTOM
        }

        // Masked byte offsets the mods change; none means there is nothing to apply.
        val d = buildDiffMap(activeMods, i, xdf, linked)
        if (d.isEmpty()) return ModState.ALREADY

        // Applies the edits again on top of the current bytes, or the linked image. If no masked
        // bit moves, the edits are in place.
        val context = if (linked == null) i.copy() else withBytes(i, linked.bytes.copyOf())
        applyEdits(activeMods, context, xdf, orig = i)

        // Baseline for the off state, with pedal rescales applied when present.
        val snapshotBytes = if (activeTypes.any { it.keepGapTo != null }) {
            // With linked-constant edits, the off baseline also gets applyRescales, so constants
            // that keep their gap to a moved partner still count as off.
            val mutated = withBytes(i, (linked?.bytes ?: i.originalBytes).copyOf())
            applyRescales(activeTypes, mutated, xdf, i)
            mutated.bytes
        } else {
            linked?.bytes ?: i.originalBytes
        }

        val allReapplyClear = d.all { (off, mask) ->
            val stock = i.bytes[off]
            (mask and (context.bytes[off].toInt() xor stock.toInt())) == 0
        }
        if (allReapplyClear) return ModState.ON

        // Example: mask 0x0F, current 0xA5 and baseline 0xA3 give 0xA5 xor 0xA3 = 0x06, which hits
        // the mask, so the state is not OFF.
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
        g: ModuleDefinition,
        target: Cell,
        table: GridModel,
        xdf: XdfFile,
        context: TableContext,
    ): Pair<DoubleArray, Double?>? {
        // Titles in tableNames are read from the stock cache; other tables come from detection on
        // the snapshot.
        val columns = table.columnCount()
        val size = table.rowCount() * columns
        val tableNames = context.tableNames as Set<String>
        val fileKey = context.fileKey
        val name = table.title
        val cached = tableNames.contains(name)
        val h = if (cached) {
            null
        } else {
            detectAppliedScale(target, table, context.snapshot, collectAxisValues(g, target), null)
        }
        var ds = if (cached) {
            lookupValues(fileKey, size, name)
        } else {
            h?.values
        }
        // null when neither source gives values.
        if (ds == null) return null

        val baseName = target.aboveOf
        // With aboveOf, the offset comes from the cached base table plus aboveBy, or else from
        // detection. A cached table whose base is unavailable gives null.
        if (baseName != null) {
            val base = xdf.tables.firstOrNull { it.title == baseName }
            // -1 when the base table is not defined.
            val baseSize = if (base != null) {
                val baseColumns = base.columnCount()
                base.rowCount() * baseColumns
            } else {
                -1
            }
            // A size of -1 never matches, so an undefined base falls back to the detected offset,
            // which is null for cached tables.
            val baseCells = lookupValues(fileKey, baseSize, baseName)
            val baseValue = if (baseCells != null) e.o.E0(baseCells) else null
            val offset: Double = if (baseValue != null) {
                baseValue + target.aboveBy
            } else {
                h?.offset ?: return null
            }
            return Pair(ds, offset)
        }
        // Detected tables are returned as found.
        if (!cached) return Pair(ds, null)

        // Cached tables: clamp each cell to the minimum over the copies cached for the extras.
        val rows = (context.extras as List<String>).mapNotNull { key ->
            tableMap[key]?.get(name)?.takeIf { it.size == size }
        }
        if (rows.isNotEmpty()) {
            val merged = DoubleArray(size)
            for (k in 0 until size) {
                // Example: a cached 10 with extras holding 8 and 12 gives 8.
                merged[k] = Math.min(ds[k], rows.minOf { it[k] })
            }
            ds = merged
        }
        return Pair(ds, null)
    }

    /** Returns the first cached copy of [table] for [i] whose size matches the table. */
    fun findCachedCells(i: DataSource, table: GridModel): DoubleArray? {
        // Maps are searched in collectValues order, and a title with the wrong size is skipped
        // rather than returned.
        for (map in collectValues(i)) {
            val ds = map[table.title]
            if (ds != null) {
                val columns = table.columnCount()
                if (ds.size == table.rowCount() * columns) return ds
            }
        }
        return null
    }

    /**
     * Builds the [TableContext] snapshot used when simulating switch states.
     */
    fun buildContext(
        g: ModuleDefinition,
        i:    DataSource,
        xdf:  XdfFile
    ): TableContext? {
        // null when no table of the module is tuned, in which case readTable gives null and
        // evaluateState reports CUSTOM. The snapshot is a copy of the image as it is now.
        val tables = tuneTables(g, i, xdf)
        if (tables.isEmpty()) return null

        val det   = g.slider
        val default = if (g.type != "slider") null else det
        // The slider maximum is taken only for slider modules.
        val max: Double? = if (default != null) sliderFor(g, i, xdf).max else null

        val snapshot = i.copy()

        val tableNames = e.q_2.g1(tables.map { it.title })
        val str = StockTuneChecker.fileKey(i, xdf)
        // cacheBypass chooses StockTuneChecker.getCached over checkStockCached, and extras are
        // used only when the status is known.
        val baseline     =
            if (StockTuneChecker.cacheBypass.get() == true) {
                StockTuneChecker.getCached(i, xdf)
            } else {
                StockTuneChecker.checkStockCached(i, xdf)
            }
        val extras     = baseline?.takeIf { it.status != TuneBase.Status.UNKNOWN }?.extras as List<String>?

        return TableContext(
            snapshot,
            tableNames,
            str,
            max,
            extras ?: emptyList<String>(),
        )
    }

    /** The table and the tables its axes are linked to. */
    fun linkedGrids(g: GridModel): List<GridModel> {
        // Without a definition only the table itself is returned. Axis links are resolved through
        // tableAt, and duplicates are removed when both axes name the same table.
        val xdf = g.xdfFile ?: return listOf(g)
        val links = listOfNotNull(g.xAxis?.linkId, g.yAxis?.linkId).mapNotNull { xdf.tableAt(it) }
        return (listOf(g) + links).distinct()
    }

    /** True for the edit kinds this engine applies. */
    fun isCellSupported(e1: Cell): Boolean = e1.kind in setOf(
        "table_add", "table_fill", "table_blend", "table_curve", "table_scale", "table_stock",
        "table_set_rows", "table_rescale", "table_restore", "constant", "flag", "bytes",
    )

    /**
     * Why [g] can't be used on this tune: "Not for this software" when the tune's software isn't
     * one of the module's or none of its edits is meant for it, "Not in this definition" when an
     * edit that isn't optional names something the definition lacks; null when it can be used.
     */
    fun whyNotApplicable(g: ModuleDefinition, t: DataSource, xdf: XdfFile): String? {
        // Unlike isApplicable, slider targets and choice edits count here too. Optional edits
        // never block; others need a supported kind and a target in the definition.
        val side = getEcuName(t)
        val all = (g.edits as List<Cell>) + ((g.slider?.targets as List<Cell>?) ?: emptyList()) +
            (g.choices as List<ModChoice>).flatMap { it.edits as List<Cell> }
        val edits = selectForSide(side, all)
        if (side !in (g.firmwares as Set<*>) || edits.isEmpty()) return "Not for this software"
        if (edits.any { !it.optional && (!isCellSupported(it) || findTarget(xdf, it) == null) }) {
            return "Not in this definition"
        }
        return null
    }

    /**
     * The tune as it was opened, with the module that [g] requires applied; null when [g]
     * requires none or an unknown one.
     */
    fun applyLinkedMod(g: ModuleDefinition, image: DataSource, xdf: XdfFile): DataSource? {
        // The required module's items for this firmware are applied to a copy holding the original
        // bytes, with another such copy as orig.
        val required = modsByName[g.requires ?: return null] ?: return null
        val linked = cloneRom(image)
        applyEdits(gatherItems(required, getEcuName(image)), linked, xdf, cloneRom(image))
        return linked
    }

    /**
     * Byte offsets that [edits] change when applied to the baseline ([linked], else the bytes as
     * opened), each with the bits that change there.
     */
    fun buildDiffMap(edits: List<Cell>, i: DataSource, xdf: XdfFile, linked: DataSource?): HashMap<Int, Int> {
        // Example: a baseline byte 0x3C changed to 0x38 gives mask 0x04. Only the common length of
        // the two arrays is compared.
        val base = linked?.bytes ?: i.originalBytes
        val work = withBytes(i, base.copyOf())
        applyEdits(edits, work, xdf, orig = i)
        val changed = work.bytes
        val out = HashMap<Int, Int>()
        for (k in 0 until minOf(base.size, changed.size)) {
            val mask = (base[k].toInt() xor changed[k].toInt()) and 0xFF
            if (mask != 0) out[k] = mask
        }
        return out
    }

    /** The stock value that a slider's " over stock" offsets count from; null for other sliders. */
    fun getSliderPeak(g: ModuleDefinition, image: DataSource, xdf: XdfFile): Double? {
        // Evaluated on a copy holding the original bytes, so it gives the stock slider value.
        val slider = g.slider ?: return null
        if (!slider.unit.endsWith(" over stock")) return null
        return computeValue(g, cloneRom(image), xdf)
    }

    /** The parsed table cache, or an empty map when no source is available. */
    val tableMap: Map<String, Map<String, DoubleArray>>
        get() {
            // Double-checked: a filled cache is returned without locking; otherwise the source is
            // read under the lock, and parseSettings both stores and returns the parsed map.
            val c = TableEngine.sharedCache ?: run {
                synchronized(this@TableEngine) {
                    TableEngine.sharedCache ?: run {
                        val s1 = try {
                            val source = TableEngine.activeSource
                            source?.a() as? String
                        } catch (e: Exception) {
                            null
                        }
                        // When the source is missing, throws, or yields no String, an empty map is
                        // returned without caching it, so the next call tries again.
                        return if (s1 != null) TableEngine.parseSettings(s1) else emptyMap()
                    }
                }
            }
            return c
        }

    /**
     * Get all parsed tables for a file type.
     *
     * - Ms45Tune     → the table stored under its software id
     * - Ms42TuneFile → empty
     * - TuneData2    → all MS43/ tables, sorted by key
     * - Ms41Ecu    → all MS41/{tuneId}/ tables, sorted by key
     * - MssImage     → the table stored under its id text
     */
    fun collectValues(o2: DataSource): List<Map<String, DoubleArray>> {
        // Keys are sorted, so the order in which findCachedCells and detectAppliedScale try the
        // maps is fixed.
        return when (o2) {
            is Ms45Tune -> listOfNotNull(tableMap[o2.softwareId])
            is Ms42TuneFile -> emptyList()
            is TuneData2 -> {
                tableMap.entries
                    .filter { it.key.startsWith("MS43/") }
                    .associate { it.key to it.value }
                    .toSortedMap()
                    .values.toList()
            }
            is Ms41Ecu -> {
                // Keys are matched by a prefix built from the tune id.
                val prefix = "MS41/${o2.tuneId}/"
                tableMap.entries
                    .filter { it.key.startsWith(prefix) }
                    .associate { it.key to it.value }
                    .toSortedMap()
                    .values.toList()
            }
            is MssImage -> listOfNotNull(tableMap[o2.idText])
            else -> emptyList()
        }
    }

    /** Read the current values for one module's target table. */
    fun readTable(m: ModuleDefinition, o2: DataSource, xdf: XdfFile): Measurement2? {
        // null when nothing is tuned, when no primary table edit exists, or when its target isn't
        // a table.
        val q2 = buildContext(m, o2, xdf) ?: return null
        val e1 = pickPrimaryCell(m, o2) ?: return null
        val xb1 = findTarget(xdf, e1) as? GridModel ?: return null

        // Hash the bytes behind every cell of the table and its linked grids.
        var dataHash = 1
        for (g in linkedGrids(xb1)) {
            for (r in 0 until g.rowCount()) {
                for (c in 0 until g.colCount()) {
                    val off = g.valueAt(o2, r, c) ?: continue
                    for (i in 0 until g.data.sizeBytes()) {
                        // Int arithmetic wraps, and the bytes are signed.
                        dataHash = dataHash * 31 + o2.bytes[off + i]
                    }
                }
            }
        }
        // Besides the byte hash, the key holds the definition's identity, the module id, the file
        // key and the extras.
        val cacheKey = TextHelper.buildWithInt("read:", System.identityHashCode(xdf), m.id, ":", ":")
            .append(q2.fileKey).append(":").append(q2.extras)
            .append(":").append(dataHash).toString()

        // Results are stored in a one-element array, so a null result is cached and told apart
        // from a miss.
        memoFor(o2)[cacheKey]?.let { @Suppress("UNCHECKED_CAST") return (it as Array<Measurement2?>)[0] }

        // The base values from resolveTableCells feed solveTableLookup.
        val pair = resolveTableCells(m, e1, xb1, xdf, q2)
        val result = (pair?.first as DoubleArray?)?.let { data ->
            solveTableLookup(m, e1, xb1, o2, data)
        }
        memoFor(o2)[cacheKey] = arrayOf(result)
        return result
    }

    /**
     * Return the list of tables actually tuned (changed vs stock) for this file.
     */
    fun tuneTables(m: ModuleDefinition, o2: DataSource, xdf: XdfFile): List<GridModel> {
        // Only scale, add, stock and blend edits for this firmware count.
        val tables = xdf.tables
        val allCells = gatherItems(m, getEcuName(o2))
        val cells = allCells.filter { isTableEdit(it) || it.kind == "table_stock" || it.kind == "table_blend" }
        if (cells.isEmpty()) return emptyList()

        // Without a stock version, nothing counts as tuned.
        val stockVer = StockTuneChecker.getStockVersion(o2, xdf) ?: return emptyList()

        // This is the identity of the map, not a hash of its contents. The key also holds a hash of
        // the image bytes, so the cached entry is dropped when getTableMap returns a different map
        // instance or the bytes change.
        val dataHash = System.identityHashCode(tableMap)
        val cacheKey = TextHelper.buildWithInt("tuned:", System.identityHashCode(xdf), m.id, ":", ":")
            .append(stockVer).append(":").append(dataHash)
            .append(":").append(o2.bytes.contentHashCode()).toString()

        // Cached titles are mapped back to tables of this definition, and a title no longer
        // present is dropped.
        memoFor(o2)[cacheKey]?.let { names ->
            @Suppress("UNCHECKED_CAST")
            return (names as List<String>).mapNotNull { name ->
                tables.firstOrNull { it.title == name }
            }
        }

        // copy is only read below; the trials write to further copies.
        val copy = o2.copy()
        // A choice whose edits leave every byte of the module's grids unchanged is already applied.
        val choiceApplied = m.type == "choice" && run {
            val grids = cells
                .mapNotNull { findTarget(xdf, it) as? GridModel }
                .distinctBy { it.title }

            (m.choices as List<ModChoice>).any { b ->
                // Apply this choice's edits to a fresh copy of the working data.
                val w = withBytes(copy, copy.bytes.copyOf())
                // A choice with no edits for this firmware counts as applied.
                val candidate = selectForSide(getEcuName(o2), (b.edits as List<Cell>))
                applyEdits(candidate, w, xdf)
                grids.all { g ->
                    (0 until g.rowCount()).all { r ->
                        (0 until g.colCount()).all { c ->
                            val off = g.valueAt(w, r, c) ?: return@all false
                            (0 until g.data.sizeBytes()).all { i ->
                                w.bytes[off + i] == copy.bytes[off + i]
                            }
                        }
                    }
                }
            }
        }
        val result: List<GridModel> = if (choiceApplied) {
            emptyList()
        } else {
            val byName = LinkedHashMap<String, GridModel>()
            val bestByKey = mutableMapOf<String, Any?>()
            // Each table is considered once, at its first edit, and tables without a stock copy of
            // the right size are skipped.
            for (ce in cells) {
                val g = findTarget(xdf, ce) as? GridModel ?: continue
                if (g.title in byName) continue
                val nn = g.rowCount()
                val stock = lookupValues(stockVer, nn * g.colCount(), g.title) ?: continue
                // Remember the first axis value that applyAndCheckDefault accepts; the
                // check after this loop compares these values.
                if (isTableEdit(ce) && ce.unlessOn == null) {
                    val names = collectAxisValues(m, ce)
                    // Null is stored when no amount fits.
                    bestByKey[g.title] = names.firstOrNull { b ->
                        applyAndCheckDefault(ce, g, copy, stock, b.toDouble())
                    }
                }
                // A table edit whose current cells match a stored base with a known amount is
                // skipped. Other kinds are skipped when the cells equal the cached copy, or else
                // the stock values. Remaining tables are added when
                // StockTuneChecker.matchesStockValues holds.
                if (isTableEdit(ce)) {
                    val names = collectAxisValues(m, ce)
                    if (detectAppliedScale(ce, g, copy, names, null) != null) continue
                } else {
                    // Prefer the data array found in the copy, else the stock values.
                    val values = findCachedCells(copy, g) ?: stock
                    if (isUnchangedBy(g, copy, values)) continue
                }
                if (StockTuneChecker.matchesStockValues(o2, xdf, g)) {
                    byName[g.title] = g
                }
            }

            // When the remembered axis values disagree, also take curve cells without an
            // override value whose remembered value differs from their scale factor.
            val uniqueValues = bestByKey.values.filterNotNull().toSet()
            // Example: one table fitting 1.0 and another fitting 1.1 give two values, so tables
            // whose remembered amount isn't neutral are added too.
            if (uniqueValues.size > 1) {
                val ambiguousCells = cells.filter { ce ->
                    isTableEdit(ce) && ce.unlessOn == null
                }
                for (ce in ambiguousCells) {
                    val g = findTarget(xdf, ce) as? GridModel ?: continue
                    if (g.title in byName) continue
                    val b = bestByKey[g.title] as Double? ?: continue
                    if (b == neutralValue(ce)) continue
                    if (StockTuneChecker.matchesStockValues(o2, xdf, g)) {
                        byName[g.title] = g
                    }
                }
            }

            // Nothing found: for blend cells, check the data of their source table directly.
            if (byName.isEmpty() && cells.isNotEmpty()) {
                // Each blend edit's source table is compared with its cached copy or stock values,
                // and the blend target is added when they differ.
                if (cells.any { it.kind == "table_blend" }) {
                    val blendCells = cells.filter { it.kind == "table_blend" }
                    for (bc in blendCells) {
                        val srcTable = tables.firstOrNull { it.title == bc.with } ?: continue
                        val grid = srcTable.title
                        val nn = srcTable.rowCount()
                        val stock = lookupValues(stockVer, nn * srcTable.colCount(), grid) ?: continue
                        val values = findCachedCells(copy, srcTable) ?: stock
                        if (!isUnchangedBy(srcTable, copy, values)) {
                            val blendGrid = findTarget(xdf, bc) as? GridModel ?: continue
                            byName[blendGrid.title] = blendGrid
                        }
                    }
                }
            }

            byName.values.toList()
        }

        // Titles, not tables, are cached; a hit is mapped back to tables of this definition.
        val hitNames = ArrayList<Any>(result.size)
        for (g in result) hitNames.add(g.title)
        memoFor(o2)[cacheKey] = hitNames
        return result
    }

}
