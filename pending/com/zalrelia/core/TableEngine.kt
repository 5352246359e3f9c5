package com.zalrelia.core

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.floor

object TableEngine {

    @Volatile
    var handle: b.x? = null

    @Volatile
    var loaded: HashMap<String, Any?>? = null

    val cache = ConcurrentHashMap<Any, Any>()

    val units = setOf("rpm", "km/h", "°C")

    fun sliderValues(f: SliderSpec): List<Double> {
        // The 1e-9 absorbs float error so an exact fit still counts: min 0, max 1, step 0.1 gives
        // 9.999… and must yield n = 10. When max is below min, n is held at 0.
        val n = floor((f.max - f.min) / f.step + 1e-9).toInt().coerceAtLeast(0)
        // Each value is capped at max and max is always appended. distinct drops the copy when the
        // last step lands on max: 0..1 by 0.3 gives 0, 0.3, 0.6, 0.9, 1.0.
        return (0..n).map { minOf(f.min + it * f.step, f.max) }
            .plus(f.max).distinct()
    }

    fun hexToBytes(s: String): ByteArray {
        // Two hex digits per byte, so an odd trailing digit is ignored. A non-hex pair throws
        // NumberFormatException, and "FF" wraps to -1 through toByte.
        val out = ByteArray(s.length / 2)
        for (i in out.indices) out[i] = s.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        return out
    }

    /**
     * True only when writing every value into a copy reads back the same as the original. A failed
     * read gives false, and base is never written.
     */
    fun isUnchangedBy(x: Table, base: RomImage, vals: DoubleArray): Boolean {
        val orig = x.read(base) ?: return false
        val scratch = copyWithBytes(base, base.bytes().copyOf())
        // vals is row-major: with 3 columns, cell (1,2) takes vals[5].
        for (r in 0 until x.rows()) for (c in 0 until x.cols()) x.write(scratch, r, c, vals[r * x.cols() + c])
        val got = x.read(scratch) ?: return false
        for (r in 0 until x.rows()) if (!orig[r].contentEquals(got[r])) return false
        return true
    }

    fun applyAndCheck(
        e: Cell, x: Table, base: RomImage, vals: DoubleArray, v: Double,
        floorVolts: Double?, scratchIn: RomImage?, clampGlobal: Array<DoubleArray>?,
    ): Boolean {
        val orig = x.read(base) ?: return false
        val picks = selectCells(e, x, base)
        // A scratch image passed in is written to directly, so earlier calls' writes stay in it.
        val scratch = scratchIn ?: copyWithBytes(base, base.bytes().copyOf())
        for ((r, c) in picks) {
            val want = combineValue(e, vals[r * x.cols() + c], v, floorVolts)
            val g = clampGlobal
            // clampGlobal is indexed [row][col] and caps the wanted value before it is written.
            val clamped = if (g == null) want else minOf(want, g[r][c])
            applyTableScale(e, x, scratch, r, c, clamped, vals[r * x.cols() + c], null)
        }
        val got = x.read(scratch) ?: return false
        // Exact double comparison: any change in a picked cell's read-back value gives false. No
        // picks gives true.
        return picks.isEmpty() || picks.all { (r, c) -> got[r][c] == orig[r][c] }
    }

    // Bit 0x40 of the mask drops the given scratch image.
    fun applyAndCheckDefault(
        e: Cell, x: Table, base: RomImage, vals: DoubleArray, v: Double,
        scratch: RomImage?, virgin: Int,
    ): Boolean = applyAndCheck(
        e, x, base, vals, v, null,
        if (virgin and 0x40 != 0) null else scratch, null,
    )

    fun readInt(ecu: RomImage, longAddr: Int): Int? {
        (ecu as? WordImage)?.intAt(longAddr)?.let { return it }
        if (ecu is MssImage) return ecu.readAt(longAddr, 0x8000, 1)
        return null
    }

    /**
     * WeakHashMap is not thread-safe, so every access holds its lock. An entry goes away once its
     * buffer is no longer referenced elsewhere.
     */
    fun memoFor(ecu: RomImage): MutableMap<String, Any?> = synchronized(weakCache) {
        val key = ecu.buffer()
        @Suppress("UNCHECKED_CAST")
        weakCache.getOrPut(key) {
            Collections.synchronizedMap(HashMap<String, Any?>())
        } as MutableMap<String, Any?>
    }

    val weakCache = WeakHashMap<Any, Any>()
    /**
     * A missing or non-string id, title, slider default_from or choice label throws instead of
     * taking a default.
     */
    fun parseModule(map: Map<*, *>): Control {
        @Suppress("UNCHECKED_CAST") val sm = map["slider"] as? Map<String, Any?>
        val slider = sm?.let {
            SliderSpec(
                unit = it["unit"] as? String ?: "",
                min = toDouble(it["min"]),
                max = toDouble(it["max"]),
                step = toDouble(it["step"] ?: 1.0),
                default = it["default_from"] as String,
                targets = asList(it["targets"]).map { e ->
                    if (e.keyName == "table_scale") e.copy(
                        min = toDouble(it["min"]),
                        max = toDouble(it["max"]),
                    ) else e
                },
                dangerAbove = (it["danger_above"])?.let { v -> toDouble(v) },
                dangerUnit = (it["danger"]) as? String,
                capFrom = it["cap_from"] as? String,
                capColMin = (it["cap_col_min"] as? Number)?.toDouble(),
                capMargin = (it["cap_margin"] as? Number)?.toDouble() ?: 0.0,
                dangerButton = it["danger_button"] as? String ?: "I understand, set it",
                convert = it["convert"] as? String,
                dangerOverOpened = it["danger_over_opened"] == true,
                safer = (it["safer"] as? String)?.let { s -> s.takeIf { x -> x == "down" || x == "up" } },
                )
        }
        val choices = (map["choices"] as? List<*>)?.map {
            @Suppress("UNCHECKED_CAST") val c = it as Map<String, Any?>
            ModuleChoice(c["label"] as String, asList(c["edits"]), c["free"] == true)
        } ?: emptyList()
        val type = map["type"] as? String
            ?: if (slider != null) "slider" else if (choices.isNotEmpty()) "choice" else "switch"
        return Control(
            id = map["id"] as String,
            title = map["title"] as String,
            category = map["category"] as? String ?: "Other",
            type = type,
            summary = map["summary"] as? String ?: "",
            warning = (map["warning"] as? String)?.takeIf { it.isNotBlank() },
            needs512k = map["needs512k"] == true,
            firmwares = (map["firmwares"] as? List<*>)?.map { s -> s.toString() }?.toSet()
                ?: setOf("MS430069", "MS43X001"),
            edits = asList(map["edits"]),
            slider = slider,
            choices = choices,
            engine = map["engine"] as? String ?: "both",
            already = (map["already"] as? Map<*, *>)?.mapKeys { s -> s.key.toString() }
                ?.mapValues { s -> s.value.toString() } ?: emptyMap(),
            section = map["section"] as? String ?: "",
            requires = (map["requires"] as? String)?.takeIf { s -> s.isNotBlank() },
            offConfirm = (map["off_confirm"] as? String)?.takeIf { s -> s.isNotBlank() },
            offBlocked = (map["off_blocked"] as? String)?.takeIf { s -> s.isNotBlank() },
            unfit = (map["unfit"] as? String)?.takeIf { s -> s.isNotBlank() },
            leaveCustomFree = map["leave_custom_free"] == true,
            customText = (map["custom_text"] as? String)?.takeIf { s -> s.isNotBlank() },
            onlyWhen = (map["only_when"] as? Map<*, *>)?.mapKeys { s -> s.key.toString() }
                ?.mapValues { s -> (s.value as? List<*>)?.map { v -> toDouble(v) }
                    ?: emptyList<Double>() }
                ?: emptyMap(),
            excludes = (map["excludes"] as? List<*>)?.mapNotNull { it as? String } ?: emptyList(),
        ).also { g ->
            // Record the byte ranges written by each "bytes" edit, per firmware family.
            for (e in g.edits) {
                if (e.keyName != "bytes") continue
                val start = e.offset ?: continue
                // The hex value's byte count sets the range length: offset 0x100 with "AABBCC"
                // records 0x100 until 0x103.
                val len = hexToBytes(e.value as String).size
                // "both" takes the module's own firmware set.
                val chips = if (e.firmware == "both") g.firmwares else FirmwareSets.forEngine(e.firmware)
                if (chips.any { it == "MS42_0110C6" }) {
                    val r = start until start + len
                    if (Ms42EditRanges.ranges.none { it == r }) Ms42EditRanges.ranges.add(r)
                }
                // A set can add to both lists, while MSS54 chips are recorded in neither.
                if (chips.any { it != "MS42_0110C6" && !it.startsWith("MSS54") }) {
                    val r = start until start + len
                    if (EditRanges.ranges.none { it == r }) EditRanges.ranges.add(r)
                }
            }
        }
    }

    fun neutralValue(e: Cell): Double = if (e.keyName == "table_scale") 1.0 else 0.0

    /**
     * Null or other types give 0.0, and a non-numeric string throws.
     */
    fun toDouble(o: Any?): Double = when (o) {
        is Number -> o.toDouble()
        is String -> o.toDouble()
        else -> 0.0
    }

    /** Refusal text if turning this module off would cut table cells short, else null. */
    fun checkDisableWarning(m: Control, ecu: RomImage, xdf: XdfFile): String? {
        val candidates = collectCandidates(m, ecu, xdf)
        val rescale = selectForSide(getEcuName(ecu), candidates)
        if (rescale.none { it.keyName == "table_rescale" }) return null
        if (!allCellsRescalable(rescale, ecu, xdf)) return null
        val scratch = copyWithBytes(ecu, ecu.bytes().copyOf())
        for ((x, picks) in buildPairs(rescale, ecu, xdf)) {
            // Cell (0,0) is written with +1e12 and -1e12, and the two read-backs are taken as the
            // top and bottom ends for every picked value.
            x.write(scratch, 0, 0, 1e12); val lo = x.read(scratch)?.get(0)?.get(0) ?: continue
            x.write(scratch, 0, 0, -1e12); val hi = x.read(scratch)?.get(0)?.get(0) ?: continue
            // The tolerance scales with the larger end but never drops below 1e-9: ends 255 and 0
            // give 2.55e-7.
            val tol = maxOf(1.0, maxOf(abs(lo), abs(hi))) * 1e-9
            var idx = 0
            for ((_, v) in picks) if (v > lo + tol || v < hi - tol) idx++
            if (idx > 0) {
                return m.offBlocked
                    ?: "$idx cells of ${x.title} are past what they can hold once this is off, so they'd be cut short. Lower them first."
            }
        }
        return null
    }
}
