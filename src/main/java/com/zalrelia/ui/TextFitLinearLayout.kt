/*
 * Makes a horizontal LinearLayout give weighted, zero-width text children at least the width their
 * text needs. It runs the normal measure pass first. With an unbounded width, it turns all
 * weighted children into wrap-content if any of them wants more than it got. With an exact width,
 * it finds the width left after padding, margins and unweighted children, and undoes any earlier
 * text shrink. It may then scale the labels down, solve each child's width by weight with locking,
 * and measure again using those widths as temporary weights. The weak map carries original text
 * sizes from one measure pass to the next.
 */
package com.zalrelia.ui

import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrelia.MainActivity
import java.util.WeakHashMap
import kotlin.math.ceil
import kotlin.math.floor

class TextFitLinearLayout(activity: MainActivity) : LinearLayout(activity) {

    // Original text sizes of labels that were shrunk to fit.
    private val textSizes = WeakHashMap<TextView, Float>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This first pass fills in the measuredWidth values that are read below for unweighted
        // children and for the overflow check.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (orientation != HORIZONTAL) return
        val weightedKids = (0 until childCount).map { getChildAt(it) }
            .filter { it.visibility != GONE }
            .filter { (it.layoutParams as? LayoutParams)?.let { p -> p.weight > 0f && p.width == 0 } ?: false }
        if (weightedKids.isEmpty()) return
        // AT_MOST keeps the first pass result unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) return
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // Unbounded width: if any weighted child wants more than it got, let all of them wrap their content.
            val savedWidths = weightedKids.map { it.measuredWidth }
            val tempSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            // any() stops at the first child that is over, so later children are not measured
            // unspecified; the super call below measures them all again.
            val anyOver = weightedKids.indices.any { i ->
                weightedKids[i].measure(tempSpec, tempSpec)
                weightedKids[i].measuredWidth > savedWidths[i]
            }
            val lps = weightedKids.map { it.layoutParams as LayoutParams }
            val savedWeights = lps.map { it.weight }
            if (anyOver) {
                lps.forEach { it.width = LayoutParams.WRAP_CONTENT; it.weight = 0f }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (anyOver) {
                // The width and weights are put back so the declared params are the same for the
                // next measure pass.
                lps.forEachIndexed { i, lp -> lp.width = 0; lp.weight = savedWeights[i] }
            }
            return
        }

        // Width taken by padding, margins and the children without weight.
        val visibleKids = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
        val usedWidth = paddingLeft + paddingRight +
            visibleKids.sumOf { (it.layoutParams as LayoutParams).let { lp -> lp.leftMargin + lp.rightMargin } } +
            visibleKids.filter { it !in weightedKids }.sumOf { it.measuredWidth }
        val remainingWidth = MeasureSpec.getSize(widthMeasureSpec) - usedWidth
        val lps = weightedKids.map { it.layoutParams as LayoutParams }
        val totalWeight = lps.sumOf { it.weight.toDouble() }.toFloat()
        // Example: 300 px remaining with weights 1 and 2 gives shares of 100 and 200.
        val shares = lps.map { remainingWidth * it.weight / totalWeight }

        var textSizeChanged = false
        val shrinkable = weightedKids.map { v ->
            v is TextView && v !is EditText && !(v.maxLines == 1 && v.ellipsize != null) && !v.text?.toString().orEmpty().isBlank()
        }
        // Undo an earlier shrink before measuring the text again.
        for (i in weightedKids.indices) {
            if (!shrinkable[i]) continue
            val tv = weightedKids[i] as TextView
            // A label with no stored size was never shrunk and is skipped.
            val orig = textSizes.remove(tv) ?: continue
            if (tv.textSize != orig) { tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, orig); textSizeChanged = true }
        }

        // Width of the text (its widest word when it may wrap) plus compound padding.
        fun measureTextWidth(v: View): Int {
            val tv = v as? TextView ?: return 0
            val t = tv.text?.toString()?.trim().orEmpty()
            if (t.isEmpty()) return 0
            val ideal = if (tv.maxLines == 1) tv.paint.measureText(t)
                else whitespaceRegex.split(t).maxOf { tv.paint.measureText(it) }
            // The extra 2 px is slack, and it is subtracted again as part of paddingTotal.
            return ceil(ideal).toInt() + tv.compoundPaddingLeft + tv.compoundPaddingRight + 2
        }
        var textNeeds = weightedKids.indices.map { if (shrinkable[it]) measureTextWidth(weightedKids[it]) else 0 }
        val availableWidth = remainingWidth.toFloat()
        val textBudget = availableWidth -
            weightedKids.indices.filter { !shrinkable[it] }.sumOf { shares[it].toDouble() }.toFloat()
        val shrinkableIdx = weightedKids.indices.filter { shrinkable[it] }
        val paddingTotal = shrinkableIdx.sumOf { (weightedKids[it] as TextView).let { tv -> tv.compoundPaddingLeft + tv.compoundPaddingRight + 2 } }
        val textOnlyWidth = shrinkableIdx.sumOf { textNeeds[it] } - paddingTotal
        val willAutoSize = shrinkableIdx.any { (weightedKids[it] as TextView).autoSizeTextType != TextView.AUTO_SIZE_TEXT_TYPE_NONE }
        if (!willAutoSize) {
            val shrinkCount = shrinkable.count { it }
            if (shrinkCount >= 2 && textOnlyWidth > 0 && paddingTotal + textOnlyWidth > textBudget) {
                // Scale the labels down (to at most 80 %) so their text fits the budget.
                val scale = ((textBudget - paddingTotal - shrinkCount) / textOnlyWidth * 0.98f).coerceIn(0.8f, 1f)
                for (i in shrinkableIdx) {
                    val tv = weightedKids[i] as TextView
                    val orig = textSizes.getOrPut(tv) { tv.textSize }
                    // The size is rounded down to a quarter pixel.
                    val newSize = floor(orig * scale * 4f) / 4f
                    if (tv.textSize != newSize) { tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize); textSizeChanged = true }
                }
                textNeeds = weightedKids.indices.map { if (shrinkable[it]) measureTextWidth(weightedKids[it]) else 0 }
            }
        }

        val measuredTotal = weightedKids.sumOf { it.measuredWidth }
        // One pixel of rounding is tolerated.
        val overflow = usedWidth + measuredTotal > MeasureSpec.getSize(widthMeasureSpec) + 1
        // With fewer than two labels, no room, or nothing short or overflowing, the weights stay
        // as they are, and the layout is measured again only if a text size changed.
        if (remainingWidth <= 0 || shrinkable.count { it } < 2 ||
            (!overflow && weightedKids.indices.none { shrinkable[it] && textNeeds[it] > shares[it] + 1 })) {
            if (textSizeChanged) super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Split the text budget by weight; labels that would get less than their text needs are locked to that need.
        val locked = BooleanArray(weightedKids.size)
        var solved = FloatArray(weightedKids.size)
        // Each repeat locks at least one more label, so the loop ends. Example: budget 200, needs
        // 150 and 40, equal weights: the first pass gives 100 each and locks the first, and the
        // next gives the second 50.
        do {
            var pass = false
            val lockedDemand = weightedKids.indices.filter { shrinkable[it] && locked[it] }.sumOf { textNeeds[it] }
            val textAvailable = textBudget - lockedDemand
            val unlockedWeight = weightedKids.indices.filter { shrinkable[it] && !locked[it] }.sumOf { lps[it].weight.toDouble() }.toFloat()
            for (i in weightedKids.indices) {
                solved[i] = when {
                    !shrinkable[i] -> shares[i]
                    locked[i] -> textNeeds[i].toFloat()
                    unlockedWeight > 0f -> lps[i].weight * textAvailable / unlockedWeight
                    else -> 0f
                }
                if (shrinkable[i] && !locked[i] && solved[i] < textNeeds[i]) { locked[i] = true; pass = true }
            }
        } while (pass)

        // The locked needs alone can exceed the remaining width.
        if (solved.sumOf { it.toDouble() } > remainingWidth + 1) {
            // Still too wide: give the widest label what is left, or share the budget by text width.
            val byNeed = shrinkableIdx.sortedBy { textNeeds[it] }
            val widest = byNeed.last()
            val widestWidth = textBudget - byNeed.dropLast(1).sumOf { textNeeds[it] }
            val needTotal = byNeed.sumOf { textNeeds[it] }.coerceAtLeast(1)
            solved = FloatArray(weightedKids.size) { i ->
                when {
                    !shrinkable[i] -> shares[i]
                    // Example: needs 40 and 200 with a budget of 100 give the widest 60, which is
                    // at least 25 % of 200, so it is kept; below that, every label gets a share in
                    // proportion to its need.
                    !willAutoSize && widestWidth >= textNeeds[widest] * 0.25f ->
                        if (i == widest) widestWidth else textNeeds[i].toFloat()
                    else -> textNeeds[i] * textBudget / needTotal
                }
            }
        }

        val savedWeights = lps.map { it.weight }
        // The solved pixel widths become weights for zero-width children, so the split follows
        // their ratio, and 0.01 keeps every weight positive.
        lps.forEachIndexed { i, lp -> lp.weight = solved[i].coerceAtLeast(0.01f) }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The declared weights are restored after measuring, so the next pass starts from them.
        lps.forEachIndexed { i, lp -> lp.weight = savedWeights[i] }
    }

    companion object {
        /**
         * Zero-width spaces count as break points, like whitespace.
         */
        private val whitespaceRegex = Regex("[\\s\u200B]+")
    }
}
