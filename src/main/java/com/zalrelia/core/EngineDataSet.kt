/*
 * Builds three lookup tables for one ECU family when the object is constructed, from three JSON
 * texts parsed by ExprParser: fault codes keyed by their "dec" number, freeze-frame fields keyed
 * by "id", and type names keyed by integer. It then picks that family's AdaptationFlags. All the
 * work happens in init, so the fields never change afterwards, and a text with the wrong shape
 * makes the constructor throw a cast error. The LinkedHashMaps keep the order in which entries
 * appear in the JSON.
 */
package com.zalrelia.core

import java.util.LinkedHashMap

// Decoded DTC catalogue, freeze-frame fields and type names for one ECU family, plus that family's config.
class EngineDataSet(dtcJson: String, freezeJson: String, typesJson: String, val family: String) {

    @JvmField val dtcs: LinkedHashMap<Int, Entry>
    @JvmField val freezeFields: LinkedHashMap<Int, Pid>
    @JvmField val typeNames: Map<Int, String>
    @JvmField val familyConfig: AdaptationFlags

    init {
        val json = ExprParser(dtcJson, 1).parseValue() as List<*>
        val m = LinkedHashMap<Int, Entry>()
        for (o in json) {
            val d = o as Map<*, *>
            // "st" must be a list of lists of at least two numbers. Each inner list becomes an
            // (Int, Int) pair and any extra elements are ignored, so [[3,17]] gives (3,17).
            val st = (d["st"] as List<*>).map { pr -> pr as List<*>; (pr[0] as Number).toInt() to (pr[1] as Number).toInt() }
            // "pv" is optional. If it is missing or is not a map, the result is an empty map. Keys
            // are turned into strings, and a value that is not a list becomes an empty list.
            val pv = (d["pv"] as? Map<*, *>)?.entries?.associate { it.key.toString() to asStringList(it.value) } ?: emptyMap()
            // A repeated "dec" replaces the earlier Entry but keeps the earlier position in the
            // map.
            m[(d["dec"] as Number).toInt()] = Entry(
                d["p"] as String?, d["t"] as String,
                (d["uw"] as List<*>).map { (it as Number).toInt() },
                st, asStringList(d["pb"]), pv)
        }
        dtcs = m

        val pj = ExprParser(freezeJson, 1).parseValue() as List<*>
        val pm = LinkedHashMap<Int, Pid>()
        for (o in pj) {
            val d = o as Map<*, *>
            pm[(d["id"] as Number).toInt()] = Pid(d["name"] as String, d["unit"] as String,
                (d["a"] as Number).toDouble(), (d["b"] as Number).toDouble(), d["enum"] as String?)
        }
        freezeFields = pm

        val tj = ExprParser(typesJson, 1).parseValue() as Map<*, *>
        // JSON object keys are strings, so each key must parse as an Int: "5" becomes 5, and a
        // non-numeric key throws NumberFormatException.
        typeNames = tj.entries.associate { it.key.toString().toInt() to it.value.toString() }

        // A family missing from byFamily falls back to flags built from false and an empty set.
        familyConfig = (AdaptationFlags.byFamily as Map<*, *>)[family] as AdaptationFlags? ?: AdaptationFlags(false, emptySet<Int>())
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        fun asStringList(o: Any?): List<String> = (o as? List<String>)?.map { it } ?: emptyList()

        val engineTypes = mapOf("MS43" to "ms43", "MS42" to "ms42", "MSS54" to "mss54",
            "MS41_0" to "ms41_0", "MS41_0A" to "ms41_0a", "MS41_1" to "ms41_1", "MS41_1A" to "ms41_1a")

        // ECU ids in either of the two recognised formats.
        @JvmField
        val ecuIdPattern = runtime.Ref("43(\\d{4}|X\\d{3})|0110[0-9A-Z]{2}")
    }

    /** One fault code: part, text, freeze-frame field ids, (bit, text id) pairs, causes, values. */
    class Entry(
        @JvmField val part: String?,
        @JvmField val description: String,
        @JvmField val unitsWord: List<Int>,
        @JvmField val states: List<Pair<Int, Int>>,
        @JvmField val possibleCauses: List<String>,
        @JvmField val physicalValues: Map<String, List<String>>,
    )
}
