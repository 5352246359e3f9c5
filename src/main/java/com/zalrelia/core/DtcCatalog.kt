/*
 * Parses three JSON texts into lookup tables for diagnostic codes, symbol names and freeze-frame
 * fields, each keyed by an integer. All three tables are filled in the constructor and are never
 * changed after it. A missing required field or a value of the wrong type makes a cast throw, so
 * the object is never built from bad data. Keys keep the order in which they appear in the JSON.
 */
package com.zalrelia.core

class DtcCatalog(dtcJson: String, symJson: String, freezeJson: String) {
    @JvmField val dtcs: LinkedHashMap<Int, DiagnosticCode>
    @JvmField val symbols: LinkedHashMap<Int, String>
    @JvmField val freezeFrames: LinkedHashMap<Int, FreezeField>

    init {
        val list = (ExprParser(dtcJson, 1).parseValue() as List<*>)
        val linkedHashMap = LinkedHashMap<Int, DiagnosticCode>()
        list.forEach { element ->
            val d = element as Map<*, *>
            // Number.toInt truncates, so 3.9 becomes 3. A key that appears twice keeps its first
            // position but takes the later entry's value.
            val i = (d["code"] as Number).toInt()
            val str = (d["t"] as String)
            val iterable = (d["sym"] as List<*>)
            val list2 = mutableListOf<Int>()
            for (element2 in iterable) {
                list2.add((element2 as Number).toInt())
            }
            val iterable2 = (d["uw"] as List<*>)
            val list3 = mutableListOf<Int>()
            for (element3 in iterable2) {
                list3.add((element3 as Number).toInt())
            }
            linkedHashMap[i] = DiagnosticCode(str, list2, list3)
        }
        dtcs = linkedHashMap

        val parsedSymbols = ExprParser(symJson, 1).parseValue()
        val linkedHashMap2 = LinkedHashMap<Int, String>()
        // JSON object keys are strings and must be decimal integers, or toInt throws.
        for ((key, value) in (parsedSymbols as Map<*, *>)) {
            linkedHashMap2[key.toString().toInt()] = value.toString()
        }
        symbols = linkedHashMap2

        val list4 = (ExprParser(freezeJson, 1).parseValue() as List<*>)
        val linkedHashMap3 = LinkedHashMap<Int, FreezeField>()
        list4.forEach { element ->
            val f = element as Map<*, *>
            val i2 = (f["id"] as Number).toInt()
            val str4 = (f["name"] as String)
            val str5 = (f["unit"] as String)
            val a2 = (f["a"] as Number).toDouble()
            val b2 = (f["b"] as Number).toDouble()
            // Only a Boolean true counts; a missing field or any other value gives false.
            val bool = (f["signed"] == true)
            // `mask` and `enum` are optional, and are null when absent.
            val i3 = (f["mask"] as Number?)?.toInt()
            val str6 = (f["enum"] as String?)
            linkedHashMap3[i2] = FreezeField(str4, str5, a2, b2, bool, i3, str6)
        }
        freezeFrames = linkedHashMap3
    }
}
