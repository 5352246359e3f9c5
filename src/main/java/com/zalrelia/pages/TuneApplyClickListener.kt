/*
 * Handles the confirm button of a dialog that sets a tuning module to the slider value at index.
 * It first checks the value again with panel.canSetValue; if the check fails, it restores the
 * slider view and writes nothing. Otherwise it either writes the value flat through
 * ModChecker.setFlat, or keeps the tune's shape: patches that cannot be shaped are written at the
 * new level, and shaped tables are shifted by the change in level. Finally it records the selected
 * index, shows a status line and refreshes the panel.
 */
package com.zalrelia.pages

import android.content.DialogInterface
import android.widget.TextView
import com.zalrelia.core.ModChecker
import com.zalrelia.core.ModSlider
import com.zalrelia.core.ModuleDefinition
import com.zalrelia.core.DataSource
import com.zalrelia.core.XdfFile
import com.zalrelia.core.GridModel
import com.zalrelia.core.Cell

class TuneApplyClickListener(
    private val pending: q.j_2, private val index: Int,
    private val panel: TuningModulesPanel, private val module: ModuleDefinition, private val source: DataSource, private val xdf: XdfFile,
    private val selected: q.m_2, private val unitLabel: String, private val fromStock: Boolean,
    private val slider: ModSlider, private val pattern: q.n_2,
    private val valueView: TextView, private val reopenIndex: Int, private val reopenValue: Double?,
    private val reopenText: String?, private val reopenFlag: Boolean, private val reopenOption: Boolean,
    private val offset: Double, private val altFormat: Boolean, private val keepShapeRequested: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dlg: DialogInterface?, which: Int) {
        // pending.a is cleared first, so it is false even when the value is refused.
        pending.a = false
        val value = TuningModulesPanel.valueAt(slider, index)
        val safe = panel.canSetValue(module, source, xdf, value)
        if (!safe) {
            // When the value is refused, the slider display is rebuilt from the reopen values and
            // the selected index is left unchanged.
            TuningModulesPanel.updateSliderView(pattern, selected, valueView, reopenIndex, fromStock, reopenValue, reopenText,
                unitLabel, reopenFlag, reopenOption, offset, slider, altFormat, module, source, xdf)
            return
        }

        val chosen = TuningModulesPanel.valueAt(slider, index)
        val keepShape = TuningModulesPanel.isKeepingShape(keepShapeRequested, panel, module)
        // Flat patches take the new level; fill / row tables keep their shape and move by the change of level.
        if (keepShape) {
            // A module that cannot keep its shape is written flat, even though keeping the shape
            // was requested.
            if (!ModChecker.canKeepShape(module, source, xdf)) {
                ModChecker.setFlat(module, source, xdf, chosen)
            } else {
                val ss = ModChecker.sliderFor(module, source, xdf)
                // The target is clamped to the slider range: with min 0 and max 100, a chosen
                // value of 120 becomes 100.
                val target = chosen.coerceIn(ss.min, ss.max)
                // With no known old level the shaped tables are not moved.
                val delta = target - (ModChecker.currentLevel(module, source, xdf) ?: target)
                val dres = ss.targets
                val mods = ModChecker.patchesFor(ModChecker.activeMods(source), dres as List<Cell>)
                // A patch can be shaped only if it is a fill or set-rows patch with no "with", a
                // scalar value, no pin, and a GridModel table. Every other patch goes to the flat
                // list.
                val (shapeable, flatten) = mods.partition {
                    (it.kind == "table_fill" || it.kind == "table_set_rows") && it.with == null && it.value !is List<*> &&
                            !ModChecker.isPinned(it) && ModChecker.tableFor(xdf, it) is GridModel
                }
                // Each shaped table is read before the flat patches are written.
                val shapedTables = shapeable.map { m ->
                    val grid = ModChecker.tableFor(xdf, m) as GridModel
                    // readValues can return null, and such tables are skipped when the shift is
                    // written.
                    Triple(m, grid, grid.readValues(source))
                }
                val kept = flatten.map { m ->
                    val o = ModChecker.baseOffset(source, m, xdf)
                    // Each flattened patch takes the raw value of the target plus that patch's own
                    // base offset.
                    Cell.copyWith(m, ss.toRaw(target) + o, null, null, null, null, 67108855)
                }
                ModChecker.applyPatches(kept, source, xdf, action = ModChecker.actionFor(ss))
                for ((m, grid, shaped) in shapedTables) {
                    if (shaped == null) continue
                    // A table_set_rows patch without a map id covers only its own rows (all rows when none are given).
                    val cells: List<Pair<Int, Int>> =
                        if (m.kind == "table_set_rows" && m.where == null) {
                            // Row indexes at or beyond rowCount are dropped, so rows [0,5] on a
                            // four-row grid become [0].
                            val rows = ((m.rows as List<Number>?) ?: (0 until grid.rowCount()).toList())
                                .map { it.toInt() }.filter { it < grid.rowCount() }
                            rows.flatMap { r -> (0 until grid.columnCount()).map { cI -> r to cI } }
                        } else ModChecker.cellsFor(m, grid, source)
                    // Each cell becomes its value from before the write plus delta, clamped to the
                    // slider range: 90 + 20 = 110 is stored as 100 when the max is 100.
                    for ((r, cI) in cells) grid.writeValue(source, r, cI, (shaped[r][cI] + delta).coerceIn(ss.min, ss.max))
                }
            }
        } else {
            ModChecker.setFlat(module, source, xdf, chosen)
        }
        // Only flat writes remove the module id from touchedKeys and keptShapeKeys. Shaped writes
        // leave both sets as they were.
        if (!keepShape) { panel.touchedKeys.remove(module.id); panel.keptShapeKeys.remove(module.id) }

        selected.a = index
        val fromStockTag = if (fromStock) " (from BMW stock)" else ""
        val shapeTag = if (keepShape) " (tune's shape kept)" else ""
        // The display adds offset to the chosen value, so a chosen value of 100 with an offset of
        // -40 shows 60, formatted with the slider's step.
        panel.activity.showStatus("${module.title} set to ${TuningModulesPanel.formatValue(altFormat, chosen + offset, slider.step)} $unitLabel$shapeTag$fromStockTag")
        panel.tuneRefresher.refresh()
        panel.refresh()
    }
}
