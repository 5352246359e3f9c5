/*
 * Lays out children left to right, wrapping to a new line when the next child with its margins
 * would pass the available width. onMeasure does all the placement, storing each child's left
 * offset, top and width in childBounds. onLayout only adds padding and positions children from
 * those records, so it relies on a prior onMeasure. Lines are separated by lineGap, six
 * density-scaled pixels, and each child is centred vertically in its line. Layout params are
 * LinearLayout params, so every child has margins.
 */
package com.zalrelia.ui

import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zalrelia.MainActivity

class WrapLayout(activity: MainActivity) : ViewGroup(activity) {
    /**
     * Holds one [left, top, width] entry per child index, with GONE children left as zeros, so
     * entries line up with getChildAt.
     */
    val childBounds = ArrayList<IntArray>()
    var lineGap = (activity.resources.displayMetrics.density * 6).toInt()

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LinearLayout.LayoutParams(getContext(), attrs)
    }

    override fun generateLayoutParams(params: LayoutParams?): LayoutParams {
        return LinearLayout.LayoutParams(params)
    }

    override fun checkLayoutParams(params: LayoutParams?): Boolean {
        return params is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LinearLayout.LayoutParams(-2, -2)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An UNSPECIFIED width means lines never wrap.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else
            (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight)
        // Mode 0 is UNSPECIFIED: children are then measured unconstrained, otherwise at most the
        // line width.
        val childSpec = if (widthMode == 0) {
            MeasureSpec.makeMeasureSpec(0, 0)
        } else {
            MeasureSpec.makeMeasureSpec(maxOf(0, maxLineWidth), MeasureSpec.AT_MOST)
        }
        val wrapH = MeasureSpec.makeMeasureSpec(0, 0)
        this.childBounds.clear()
        val lineRecords = ArrayList<IntArray>()
        val children = ArrayList<View>().apply {
            for (i in 0 until childCount) add(getChildAt(i))
        }
        var lineStart = 0; var lineHeight = 0; var lineWidth = 0; var maxLineW = 0
        for ((idx, child) in children.withIndex()) {
            childBounds.add(intArrayOf(0, 0, 0))
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            // A positive width or height in the params is measured exactly. Zero, wrap and match
            // values fall back to the shared specs.
            val cwSpec = if (lp.width > 0) MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) else childSpec
            val chSpec = if (lp.height > 0) MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) else wrapH
            child.measure(cwSpec, chSpec)
            val childTotalW = lp.leftMargin + child.measuredWidth + lp.rightMargin
            // Example with a line width of 300 and children 120 wide without margins: the third
            // child would reach 360, so it starts a new line at offset 0. A child wider than the
            // line stays on an empty line rather than leave that line empty.
            if (lineWidth > 0 && lineWidth + childTotalW > maxLineWidth) {
                // Each line record is [index of the line's first child, line height].
                lineRecords.add(intArrayOf(lineStart, lineHeight))
                lineStart = idx; lineWidth = 0; lineHeight = 0
            }
            childBounds[idx][0] = lineWidth + lp.leftMargin; childBounds[idx][2] = child.measuredWidth
            lineWidth += childTotalW; maxLineW = maxOf(maxLineW, lineWidth)
            lineHeight = maxOf(lineHeight, lp.topMargin + child.measuredHeight + lp.bottomMargin)
        }
        lineRecords.add(intArrayOf(lineStart, lineHeight))
        // Stretching needs a finite line width.
        if (maxLineWidth != Int.MAX_VALUE) {
            children.forEachIndexed { idx, child ->
                val lp = child.layoutParams as MarginLayoutParams
                if (child.visibility != GONE && lp.width == 0) {
                    // A child with width 0 is widened from its left offset to the right edge minus
                    // its right margin, but only if that is wider than its measured size. Its
                    // height is kept.
                    val freeW = maxLineWidth - childBounds[idx][0] - lp.rightMargin
                    if (freeW > child.measuredWidth) {
                        child.measure(MeasureSpec.makeMeasureSpec(freeW, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY))
                        childBounds[idx][2] = freeW
                    }
                }
            }
        }
        var totalHeight = 0
        for ((lineIdx, lineInfo) in lineRecords.withIndex()) {
            // A line ends where the next record begins; the last line ends at the last child.
            val lineEnd = if (lineIdx + 1 < lineRecords.size) lineRecords[lineIdx + 1][0] else children.size
            for (childIdx in lineInfo[0] until lineEnd) {
                val child = children[childIdx]
                if (child.visibility == GONE) continue
                val lp = child.layoutParams as MarginLayoutParams
                val top = totalHeight + lp.topMargin
                val h = lineInfo[1] - lp.topMargin - lp.bottomMargin
                childBounds[childIdx][1] = top + (h - child.measuredHeight) / 2
            }
            // The gap is added only between lines, never after the last one.
            totalHeight += lineInfo[1] + if (lineIdx + 1 < lineRecords.size) lineGap else 0
        }
        // An EXACTLY width is taken as given. Otherwise the width is the widest line, capped at
        // the available width, plus padding.
        val finalWidth = if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec) else
            (paddingLeft + minOf(maxLineW, if (maxLineWidth == Int.MAX_VALUE) maxLineW else maxLineWidth) + paddingRight)
        setMeasuredDimension(finalWidth, resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children added since the last measure have no entry in childBounds and are skipped.
            if (child.visibility == GONE || i >= childBounds.size) continue
            val x = paddingLeft + childBounds[i][0]
            val y = paddingTop + childBounds[i][1]
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
