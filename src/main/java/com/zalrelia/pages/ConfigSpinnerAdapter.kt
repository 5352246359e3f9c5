/*
 * Spinner adapter that uses the platform's simple item layouts. The closed spinner shows a compact
 * TextView at 12.5sp in the theme's primary text colour, with 8dp left padding and 2dp on the
 * other sides. Drop-down rows use 15sp. Both overrides cast the platform row to TextView, and the
 * dp values come from ui.state cast to ViewFactory.
 */
package com.zalrelia.pages

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalrelia.core.DynoHelper
import com.zalrelia.core.ViewFactory
import com.zalrelia.ui.ThemeColors

internal class ConfigSpinnerAdapter(list: ArrayList<Any>, private val ui: DynoHelper, activity: com.zalrelia.MainActivity) :
    ArrayAdapter<Any>(activity, android.R.layout.simple_spinner_item, list) {
    init { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    override fun getDropDownView(i: Int, v: View?, p: ViewGroup): View { val x: TextView = super.getDropDownView(i, v, p) as TextView; x.setTextSize(15f); return x }
    /**
     * Both minimum heights are set to zero because TextView's min height and View's minimum height
     * are separate limits, and either one alone would keep the row taller than its text.
     */
    override fun getView(i: Int, v: View?, p: ViewGroup): View { val x: TextView = super.getView(i, v, p) as TextView; x.setTextSize(12.5f); x.setTextColor(ThemeColors.textPrimary); val left = (ui.state as ViewFactory).dp(8); val vf = ui.state as ViewFactory; x.setPadding(left, vf.dp(2), vf.dp(2), vf.dp(2)); x.setMinHeight(0); x.setMinimumHeight(0); return x }
}
