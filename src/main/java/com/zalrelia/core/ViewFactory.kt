/*
 * Builds the app's themed Android widgets in code and checks a tune image against a table of known
 * stock tunes. Each builder takes its colors from ThemeColors and its fonts from GaugeFonts at the
 * moment it is called, so views built before a theme change keep the old look. Sizes are given in
 * dp and turned into pixels through toPx or toPxF. The builders share helpers:
 * createRoundedBackground for every rounded fill, layoutParamsWithTopMargin for full-width
 * stacking, and createTextView as the base for the mono and header text. The context is cast to a
 * different type depending on which method uses it.
 */
package com.zalrelia.core

import android.animation.StateListAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import app.tasks.ViewUtils
import com.zalrelia.MainActivity
import com.zalrelia.R
import com.zalrelia.ui.ActionClickListener
import com.zalrelia.ui.GaugeFonts
import com.zalrelia.ui.GrowButton
import com.zalrelia.ui.SkinCallbacks
import com.zalrelia.ui.TextFitLinearLayout
import com.zalrelia.ui.ThemeColors
import com.zalrelia.ui.Tone
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

// context is the activity for the view builders and the known stock tune table for verifyTune.
class ViewFactory(val context: Any) : SkinCallbacks {
    /** The context under the field names Java reads: `ctx` where it is the activity, `page` where it is the GraphPage. */
    @JvmField val ctx: Any = context
    @JvmField val page: Any = context

    /**
     * Builds a switch whose thumb and track colors follow its checked state. The checked state is
     * listed first in each ColorStateList because the first matching state wins, and the empty
     * state set matches everything.
     */
    fun createSwitch(color: Int, label: String, checked: Boolean): Switch {
        val ctx = context as MainActivity
        val openApp = Switch(ctx)
        openApp.text = label
        openApp.setTextSize(16.0f)
        openApp.setTextColor(ThemeColors.textPrimary)
        openApp.setChecked(checked)
        openApp.setTypeface(GaugeFonts.labelFont)
        openApp.setPadding(0, toPx(6), 0, toPx(6))
        val secondaryTextTrack = ThemeColors.textSecondary
        val thumbStates: Array<IntArray> = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        // The unchecked thumb is the secondary text color in dark mode and white otherwise.
        val thumbColors: IntArray = intArrayOf(
            color,
            if (ThemeColors.darkMode) secondaryTextTrack else Color.WHITE
        )
        openApp.setThumbTintList(ColorStateList(thumbStates, thumbColors))
        val trackStates: Array<IntArray> = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val secondaryTextTrack2 = ThemeColors.borderColor
        // The checked track keeps the RGB of `color` and replaces its alpha with 120. For example,
        // 0xFF2196F3 becomes 0x782196F3, a see-through version of the thumb color.
        val trackColors: IntArray = intArrayOf(
            (16777215 and color) or (120 shl 24),
            secondaryTextTrack2
        )
        openApp.setTrackTintList(ColorStateList(trackStates, trackColors))
        return openApp
    }

    /**
     * The maximum of 1000 lets callers set progress in tenths of a percent.
     */
    fun createProgressBar(color: Int): ProgressBar {
        val openApp = ProgressBar(context as MainActivity, null, android.R.attr.progressBarStyleHorizontal)
        openApp.setMax(1000)
        openApp.setProgressTintList(ColorStateList.valueOf(color))
        openApp.setProgressBackgroundTintList(ColorStateList.valueOf(ThemeColors.borderColor))
        openApp.setLayoutParams(layoutParamsWithTopMargin(8))
        return openApp
    }

    /**
     * `z` picks between two input types, and `value` fills the field while `hint` shows only when
     * it is empty.
     */
    fun createEditText(hint: String, value: String = "", z: Boolean = false): EditText {
        val openApp = EditText(context as MainActivity)
        openApp.hint = hint
        openApp.setText(value)
        openApp.setTextSize(16.0f)
        openApp.setTypeface(GaugeFonts.valueFont)
        openApp.setTextColor(ThemeColors.textPrimary)
        openApp.setHintTextColor(ThemeColors.textSecondary)
        openApp.setInputType(if (z) 12290 else 17)
        openApp.setBackground(createRoundedBackground(ThemeColors.surfaceAlt, 14))
        openApp.setPadding(toPx(14), toPx(12), toPx(14), toPx(12))
        openApp.setLayoutParams(layoutParamsWithTopMargin(10))
        return openApp
    }

    fun createPanel(): LinearLayout {
        val openApp = createColumn(0, 0)
        openApp.setPadding(toPx(14), toPx(12), toPx(14), toPx(12))
        openApp.setBackground(createRoundedBackground(ThemeColors.surfaceAlt, 16))
        openApp.setLayoutParams(layoutParamsWithTopMargin(10))
        return openApp
    }

    /**
     * Orientation 1 is vertical. The same padding is applied to the left and right, and the same
     * padding to the top and bottom.
     */
    fun createColumn(horizontal: Int, vertical: Int): LinearLayout {
        val openApp = LinearLayout(context as MainActivity)
        openApp.setOrientation(1)
        openApp.setPadding(toPx(horizontal), toPx(vertical), toPx(horizontal), toPx(vertical))
        return openApp
    }

    /**
     * Builds a horizontal row whose children are centred vertically. Baseline alignment is turned
     * off, so children of mixed text sizes are not shifted to line up their text.
     */
    fun createRow(): TextFitLinearLayout {
        val openApp = TextFitLinearLayout(context as MainActivity)
        openApp.setOrientation(0)
        openApp.setGravity(16)
        openApp.setBaselineAligned(false)
        return openApp
    }

    /**
     * Without a stroke color no border is drawn, and `strokeWidth` is then ignored. Corner radius
     * and stroke width are both in dp.
     */
    fun createRoundedBackground(fillColor: Int, cornerRadius: Int, strokeColor: Int? = null, strokeWidth: Int = 1): GradientDrawable {
        val openApp = GradientDrawable()
        openApp.setColor(fillColor)
        openApp.setCornerRadius(toPxF(cornerRadius.toFloat()))
        if (strokeColor != null) {
            openApp.setStroke(toPx(strokeWidth), strokeColor)
        }
        return openApp
    }

    /**
     * Clearing the state list animator removes the default press elevation. Zero minimum widths
     * let the weight, not the platform default, decide the width.
     */
    fun createButton(label: String, filled: Boolean, filledColor: Int, weight: Float, onClick: () -> Unit): Button {
        val ctx = context as MainActivity
        val openApp = Button(ctx)
        openApp.text = label
        openApp.setAllCaps(false)
        openApp.setTextSize(13.5f)
        openApp.setStateListAnimator(null as StateListAnimator?)
        openApp.setMinWidth(0)
        openApp.setMinimumWidth(0)
        openApp.setMinHeight(toPx(40))
        openApp.setMinimumHeight(toPx(40))
        openApp.setMaxLines(3)
        openApp.setGravity(17)
        openApp.setTypeface(if (filled) GaugeFonts.titleFont else GaugeFonts.labelFont)
        openApp.setPadding(toPx(10), toPx(6), toPx(10), toPx(6))
        val textColor: Int = if (filled) {
            Color.WHITE
        } else {
            ThemeColors.textPrimary
        }
        openApp.setTextColor(textColor)
        val background: Drawable = if (filled) {
            createRoundedBackground(filledColor, 4)
        } else {
            createRoundedBackground(ThemeColors.surfaceAlt, 4)
        }
        openApp.setBackground(background)
        // A width of 0 with a weight makes buttons in one row share its space in proportion to
        // their weights. The 6dp right margin spaces neighbouring buttons.
        val layoutParams = LinearLayout.LayoutParams(0, -2, weight)
        layoutParams.rightMargin = toPx(6)
        openApp.setLayoutParams(layoutParams)
        openApp.setOnClickListener(ActionClickListener(2, onClick))
        return openApp
    }

    /**
     * Half a point is always added to the requested size, so 13.5f gives 14sp. `z` picks the title
     * font over the value font.
     */
    fun createTextView(s: String, i: Float, color: Int = ThemeColors.textPrimary, z: Boolean = false): TextView {
        val openApp = TextView(context as MainActivity)
        openApp.text = s
        openApp.setTextSize(i + 0.5f)
        openApp.setTextColor(color)
        openApp.setTypeface(if (z) GaugeFonts.titleFont else GaugeFonts.valueFont)
        openApp.setLineSpacing(0.0f, 1.14f)
        openApp.setPadding(0, toPx(2), 0, toPx(2))
        return openApp
    }

    /**
     * Starts from createTextView, so the half-point increase and line spacing also apply, and then
     * the font is replaced with monospace.
     */
    fun createMonoText(s: String, i: Float, color: Int): TextView {
        val createTextView = createTextView(s, i, color, false)
        createTextView.setTypeface(Typeface.MONOSPACE)
        return createTextView
    }

    /**
     * For rows that share width by weight; the right margin is in dp.
     */
    fun weightedParams(weight: Float, rightMargin: Int): LinearLayout.LayoutParams {
        val openApp = LinearLayout.LayoutParams(0, -2, weight)
        openApp.rightMargin = toPx(rightMargin)
        return openApp
    }

    /**
     * Full parent width, wrapped height, with a top margin in dp.
     */
    fun layoutParamsWithTopMargin(topMargin: Int): LinearLayout.LayoutParams {
        val openApp = LinearLayout.LayoutParams(-1, -2)
        openApp.topMargin = toPx(topMargin)
        return openApp
    }

    /**
     * Adds a rounded card to `parent` and returns it so callers can add more content. The title
     * row, with a colored dot, appears only when `str` is not null, and the detail text only when
     * `str2` is not null, so a card with both null is an empty box.
     */
    fun addCard(parent: LinearLayout, str: String?, dotColor: Int, str2: String?): LinearLayout {
        val ctx = context as MainActivity
        val child = createColumn(0, 0)
        child.setPadding(toPx(18), toPx(16), toPx(18), toPx(18))
        child.setBackground(
            createRoundedBackground(
                ThemeColors.surfaceRaised,
                22,
                if (ThemeColors.darkMode) ThemeColors.borderColor else null
            )
        )
        // In dark mode the card gets a border stroke instead of a shadow. The BACKGROUND outline
        // makes the light-mode shadow follow the rounded corners.
        child.setElevation(toPxF(if (ThemeColors.darkMode) 0.0f else 3.0f))
        child.setOutlineProvider(ViewOutlineProvider.BACKGROUND)
        val layoutParamsWithTopMargin = layoutParamsWithTopMargin(14)
        layoutParamsWithTopMargin.leftMargin = toPx(2)
        layoutParamsWithTopMargin.rightMargin = toPx(2)
        parent.addView(child, layoutParamsWithTopMargin)
        str?.let { cardTitle ->
            val row = createRow()
            val dot = View(ctx)
            dot.setBackground(createRoundedBackground(dotColor, 4))
            val layoutParams = LinearLayout.LayoutParams(toPx(8), toPx(8))
            layoutParams.rightMargin = toPx(10)
            row.addView(dot, layoutParams)

            val title = TextView(ctx)
            title.text = cardTitle
            title.setTextSize(20.0f)
            title.setTextColor(ThemeColors.textPrimary)
            title.setTypeface(GaugeFonts.titleFont)
            row.addView(title)
            child.addView(row)
        }
        str2?.let { cardDetail ->
            val description = createTextView(cardDetail, 13.5f, ThemeColors.textSecondary, false)
            description.setPadding(0, toPx(4), 0, 0)
            child.addView(description)
        }
        return child
    }

    /**
     * Builds a full-width, 48dp tinted button in the accent color.
     */
    fun createToneButton(label: String, accentColor: Int, onClick: () -> Unit): GrowButton {
        val ctx = context as MainActivity
        val openApp = GrowButton(ctx)
        openApp.text = label
        openApp.setAllCaps(false)
        openApp.setTextSize(15.0f)
        // In dark mode each channel is raised by 28 and capped at 255, so red 240 becomes 255 and
        // 100 becomes 128. Color.rgb makes the result opaque.
        val textColor = Color.red(accentColor)
        openApp.setTextColor(
            if (ThemeColors.darkMode) Color.rgb(
                minOf(
                    255,
                    textColor + 28
                ),
                minOf(
                    255,
                    Color.green(accentColor) + 28
                ),
                minOf(
                    255,
                    Color.blue(accentColor) + 28
                )
            ) else accentColor
        )
        openApp.setTypeface(GaugeFonts.titleFont)
        // Keeps only the accent's RGB. The fill uses alpha 40 in dark mode and 26 in light mode,
        // and the ripple uses alpha 0x3c.
        val darkMode = 16777215 and accentColor
        openApp.setBackground(
            RippleDrawable(
                ColorStateList.valueOf(darkMode or 0x3c000000),
                createRoundedBackground(darkMode or ((if (ThemeColors.darkMode) 40 else 26) shl 24), 4),
                null as Drawable?
            )
        )
        openApp.setStateListAnimator(null as StateListAnimator?)
        val layoutParams = LinearLayout.LayoutParams(-1, toPx(48))
        layoutParams.topMargin = toPx(10)
        openApp.setLayoutParams(layoutParams)
        openApp.setOnClickListener(ActionClickListener(1, onClick))
        return openApp
    }

    /**
     * Like createToneButton, but with a solid fill in `color`, white text, a caller-chosen height
     * in dp, and a light-mode shadow.
     */
    fun buildActionButton(label: String, color: Int, height: Int, onClick: () -> Unit): GrowButton {
        val ctx = context as MainActivity
        val openApp = GrowButton(ctx)
        openApp.text = label
        openApp.setAllCaps(false)
        openApp.setTextSize(16.5f)
        openApp.setLetterSpacing(0.01f)
        openApp.setTextColor(android.graphics.Color.WHITE)
        openApp.setTypeface(GaugeFonts.titleFont)
        openApp.setBackground(
            RippleDrawable(
                ColorStateList.valueOf(872415231),
                createRoundedBackground(color, 4),
                null as Drawable?
            )
        )
        openApp.setStateListAnimator(null as StateListAnimator?)
        openApp.setElevation(toPxF(if (ThemeColors.darkMode) 0.0f else 2.0f))
        openApp.setOutlineProvider(ViewOutlineProvider.BACKGROUND)
        val layoutParams = LinearLayout.LayoutParams(-1, toPx(height))
        layoutParams.topMargin = toPx(12)
        openApp.setLayoutParams(layoutParams)
        openApp.setOnClickListener(ActionClickListener(3, onClick))
        return openApp
    }

    /**
     * Lowercases the whole string and then uppercases its first character, so "ENGINE DATA"
     * becomes "Engine data". An empty string is left as it is.
     */
    fun createSectionHeader(s: String): TextView {
        val textSecondary = ThemeColors.textSecondary
        var str3 = s.lowercase(Locale.ROOT)
        if (str3.length > 0) {
            val str2 = str3[0].toString().uppercase(Locale.ROOT)
            str3 = str2 + str3.substring(1)
        }
        val createTextView = createTextView(str3, 13.0f, textSecondary, true)
        createTextView.setPadding(0, toPx(6), 0, toPx(2))
        return createTextView
    }

    /**
     * Shows the title larger, colored and in the unit font, with the detail on a new line only
     * when it is non-empty. The spans cover only the title's characters, so the detail keeps the
     * view's label font and primary color.
     */
    fun setTitleAndDetail(tv: TextView, title: String, detail: String, titleColor: Int = ThemeColors.textPrimary) {
        val builder = SpannableStringBuilder(title)
        builder.setSpan(RelativeSizeSpan(1.28f), 0, title.length, 0)
        builder.setSpan(ForegroundColorSpan(titleColor), 0, title.length, 0)
        builder.setSpan(
            ViewUtils.createTypefaceSpan(GaugeFonts.unitFont),
            0,
            title.length,
            0
        )
        if (detail.length > 0) {
            builder.append("\n").append(detail)
        }
        tv.setTypeface(GaugeFonts.labelFont)
        tv.setTextColor(ThemeColors.textPrimary)
        tv.setText(builder)
    }

    /**
     * Multiplies by the display density and truncates. At density 2.625, 6dp gives 15.75, which
     * becomes 15px.
     */
    fun toPx(i: Int): Int = (i * (context as MainActivity).resources.displayMetrics.density).toInt()

    fun toPxF(f: Float): Float = f * (context as MainActivity).resources.displayMetrics.density

    /**
     * Dims the view to 42% opacity when it is disabled, so the disabled state can be seen.
     */
    fun setEnabledDimmed(v: View, enabled: Boolean) {
        v.isEnabled = enabled
        v.alpha = if (enabled) 1.0f else 0.42f
    }

    /**
     * Sets the message and applies the tone's scale, font and color.
     */
    fun applyTone(tv: TextView, msg: CharSequence, tone: Tone) {
        // The unscaled text size is remembered on first use so repeated tones do not compound.
        val baseSize = (tv.getTag(R.id.base_size) as? Float) ?: tv.getTextSize().also { f ->
            tv.setTag(R.id.base_size, f)
        }
        tv.setText(msg)

        when (tone) {
            Tone.QUIET -> Triple(1.0f, GaugeFonts.valueFont, ThemeColors.textSecondary)
            Tone.NORMAL -> Triple(1.04f, GaugeFonts.labelFont, ThemeColors.textPrimary)
            Tone.BUSY -> Triple(1.22f, GaugeFonts.unitFont, ThemeColors.secondaryOrange)
            Tone.OK -> Triple(1.14f, GaugeFonts.titleFont, ThemeColors.okGreen)
            Tone.WARN -> Triple(1.14f, GaugeFonts.titleFont, ThemeColors.cautionAmber)
            Tone.BAD -> Triple(1.14f, GaugeFonts.unitFont, ThemeColors.alertRed)
        }.let { (scale, typeface, color) ->
            tv.setTextSize(0, baseSize * scale)
            tv.setTypeface(typeface)
            tv.setTextColor(color)
        }
    }

    /**
     * Returns UNKNOWN unless the image is exactly 65536 bytes and both the name table and the
     * header set exist. It returns MATCHES when the digest's hex text is in that set and DIFFERS
     * otherwise. The declared exception comes from MessageDigest.getInstance.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun verifyTune(imageData: ByteArray): KnownStockTunes.Check {
        var unknown = KnownStockTunes.Check.UNKNOWN
        if (imageData.size != 65536) {
            return unknown
        }
        // The name stored at offset 64 selects the table; the first 8 bytes and a hash prefix identify the image.
        val charset: Charset = w.a_2.e
        val rawName = w.g_2.Q(String(imageData, 64, 12, charset), "ca")
        val tuneKey = w.g_2.R(rawName, ".DAT")
        // The context here must be the nested table keyed by tune name and then by header text;
        // any other type makes this cast fail.
        val byHeader = (context as LinkedHashMap<*, *>)[tuneKey] as Map<*, *>?
        return if (byHeader == null) {
            unknown
        } else {
            val str = String(imageData, 0, 8, charset)
            val set = byHeader[str] as Set<*>?
            if (set == null) {
                unknown
            } else {
                val hash = MessageDigest.getInstance("SHA-256").digest(imageData)
                // Each byte is formatted as two lowercase hex digits and the digits are joined
                // with no separator.
                val hex = e.q_2.K0(e.o.H0(hash, 8), "", null, null, { byteValue: Byte -> "%02x".format(byteValue) }, 30)
                if (set.contains(hex)) {
                    KnownStockTunes.Check.MATCHES
                } else {
                    KnownStockTunes.Check.DIFFERS
                }
            }
        }
    }

    // ---- Other names the Java callers use for the functions above. Each one only forwards. ----

    // toPx / toPxF
    fun dp(i: Int): Int = toPx(i)
    fun dpFloat(f: Float): Float = toPxF(f)
    fun dpf(f: Float): Float = toPxF(f)

    // createColumn(horizontal, vertical)
    fun column(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun newColumn(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun makeColumn(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun verticalLayout(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun verticalBox(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun vertical(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun linearLayout(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun paddedColumn(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun createVerticalGroup(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun createContainer(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun createGroup(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun createCard(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun createPanel(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun newPanel(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun newRow(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)
    fun section(horizontal: Int, vertical: Int) = createColumn(horizontal, vertical)

    // createRow()
    fun row() = createRow()
    fun newRow() = createRow()
    fun makeRow() = createRow()
    fun newRowLayout() = createRow()
    fun newWrapRow() = createRow()
    fun chipRow() = createRow()
    fun horizontalBox() = createRow()
    fun horizontalLayout() = createRow()
    fun createTextFitLayout() = createRow()
    fun createFlexLayout() = createRow()
    fun newColumn() = createRow()
    fun card() = createPanel()
    fun section() = createRow()

    // createTextView(s, size, color, z); the 3-argument forms keep z's default
    fun label(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun label(s: String, size: Float, color: Int) = createTextView(s, size, color)
    fun caption(s: String, size: Float, color: Int) = createTextView(s, size, color)
    fun text(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun textView(s: String, size: Float, color: Int, bold: Boolean) = createTextView(s, size, color, bold)
    fun createText(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun createTitle(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun createMessage(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun newTitle(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun newLabel(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun makeLabel(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun makeTitle(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun heading(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun headerText(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun styledText(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)
    fun link(s: String, size: Float, color: Int, z: Boolean) = createTextView(s, size, color, z)

    // createMonoText(s, size, color)
    fun monoText(s: String, size: Float, color: Int) = createMonoText(s, size, color)
    fun codeText(s: String, size: Float, color: Int) = createMonoText(s, size, color)

    // layoutParamsWithTopMargin(topMargin)
    fun marginParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun topMargin(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun marginTop(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun margins(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun spacedParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun spaced(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun createMargins(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun rowParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun wrapParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun cardParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun buttonParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun createLayoutParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun layoutParams(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun bottomSpacing(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun spacer(topMargin: Int) = layoutParamsWithTopMargin(topMargin)
    fun marginLp(topMargin: Int) = layoutParamsWithTopMargin(topMargin)

    // weightedParams(weight, rightMargin)
    fun weightParams(weight: Float, rightMargin: Int) = weightedParams(weight, rightMargin)
    fun weighted(weight: Float, rightMargin: Int) = weightedParams(weight, rightMargin)

    // createEditText(hint, value, z)
    fun input(hint: String, value: String, z: Boolean) = createEditText(hint, value, z)
    fun editText(hint: String, value: String, z: Boolean) = createEditText(hint, value, z)
    fun editField(hint: String, value: String, z: Boolean) = createEditText(hint, value, z)
    fun numberField(hint: String, value: String, z: Boolean) = createEditText(hint, value, z)
    fun numberInput(hint: String, value: String, z: Boolean) = createEditText(hint, value, z)

    // createProgressBar(color) and createSwitch(color, label, checked)
    fun progressBar(color: Int) = createProgressBar(color)
    fun progress(color: Int) = createProgressBar(color)
    fun toggle(color: Int, label: String, checked: Boolean) = createSwitch(color, label, checked)
    fun switchView(color: Int, label: String, checked: Boolean) = createSwitch(color, label, checked)

    // createRoundedBackground(fillColor, cornerRadius, strokeColor, strokeWidth)
    fun rounded(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)
    fun roundedBackground(fill: Int, radius: Int, strokeColor: Int?, stroke: Int) = createRoundedBackground(fill, radius, strokeColor, stroke)
    fun roundedBox(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)
    fun outlined(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)
    fun outlinedDrawable(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)
    fun outlinedBackground(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)
    fun outlineBackground(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)
    fun createCardBackground(fill: Int, radius: Int, stroke: Int?, width: Int) = createRoundedBackground(fill, radius, stroke, width)

    // addCard(parent, title, dotColor, detail)
    fun card(parent: LinearLayout, str: String?, dotColor: Int, str2: String?) = addCard(parent, str, dotColor, str2)
    fun section(parent: LinearLayout, str: String?, dotColor: Int, str2: String?) = addCard(parent, str, dotColor, str2)

    // createToneButton(label, accentColor, onClick)
    fun button(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun createButton(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun outlineButton(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun textButton(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun tintedButton(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun linkButton(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun makeButton(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)
    fun makeMenuItem(label: String, color: Int, onClick: () -> Unit) = createToneButton(label, color, onClick)

    // buildActionButton(label, color, height, onClick)
    fun button(label: String, color: Int, height: Int, onClick: () -> Unit) = buildActionButton(label, color, height, onClick)
    fun bigButton(label: String, color: Int, height: Int, onClick: () -> Unit) = buildActionButton(label, color, height, onClick)
    fun growButton(label: String, color: Int, height: Int, onClick: () -> Unit) = buildActionButton(label, color, height, onClick)
    fun createGrowButton(label: String, color: Int, height: Int, onClick: () -> Unit) = buildActionButton(label, color, height, onClick)
    fun actionButton(label: String, color: Int, height: Int, onClick: () -> Unit) = buildActionButton(label, color, height, onClick)
    fun actionRow(label: String, color: Int, height: Int, onClick: () -> Unit) = buildActionButton(label, color, height, onClick)

    // createButton(label, filled, filledColor, weight, onClick)
    fun choice(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)
    fun choiceButton(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)
    fun option(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)
    fun optionButton(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)
    fun chip(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)
    fun addChoice(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)
    fun toggle(label: String, filled: Boolean, color: Int, weight: Float, onClick: () -> Unit) = createButton(label, filled, color, weight, onClick)

    // verifyTune(imageData)
    @Throws(NoSuchAlgorithmException::class)
    fun check(imageData: ByteArray) = verifyTune(imageData)
    @Throws(NoSuchAlgorithmException::class)
    fun checkStockTune(imageData: ByteArray) = verifyTune(imageData)

    /**
     * Static forms Java calls. The five-argument text, rounded and edit-text forms are the
     * `$default` bridges: `mask` bit 4 (text, rounded) or bit 2 (edit text) means the argument
     * before it is defaulted; the arguments these forms do not pass always take their defaults.
     * The forms without a ViewFactory use a throwaway one, since those two functions ignore context.
     */
    companion object {
        private fun textBridge(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) =
            if (mask and 4 != 0) f.createTextView(s, size) else f.createTextView(s, size, color)
        private fun roundedBridge(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) =
            f.createRoundedBackground(fill, radius, if (mask and 4 != 0) null else stroke)
        private fun editTextBridge(f: ViewFactory, hint: String, value: String?, mask: Int) =
            if (mask and 2 != 0 || value == null) f.createEditText(hint) else f.createEditText(hint, value)

        // createTextView$default(f, s, size, color, mask)
        @JvmStatic fun label(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun `label$default`(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun labelWithDefaults(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun text(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun textView(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun textViewDefault(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun createText(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun makeText(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun `makeText$default`(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun makeLabel(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun newLabel(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun plainText(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun styledText(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun bodyText(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun caption(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun note(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun createLine(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun createCaption(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)
        @JvmStatic fun createWrappedText(f: ViewFactory, s: String, size: Float, color: Int, mask: Int) = textBridge(f, s, size, color, mask)

        // createRoundedBackground$default(f, fill, radius, stroke, mask)
        @JvmStatic fun createRoundedBackground(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun rounded(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun roundedBackground(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun `roundedBackground$default`(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun `background$default`(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun roundedDrawable(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun roundedRect(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun roundedDefault(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)
        @JvmStatic fun createBackground(f: ViewFactory, fill: Int, radius: Int, stroke: Int?, mask: Int) = roundedBridge(f, fill, radius, stroke, mask)

        // createEditText$default(f, hint, value, mask)
        @JvmStatic fun createEditText(f: ViewFactory, hint: String, value: String?, mask: Int) = editTextBridge(f, hint, value, mask)
        @JvmStatic fun `createEditText$default`(f: ViewFactory, hint: String, value: String?, mask: Int) = editTextBridge(f, hint, value, mask)
        @JvmStatic fun `input$default`(f: ViewFactory, hint: String, value: String?, mask: Int) = editTextBridge(f, hint, value, mask)
        @JvmStatic fun newEditText(f: ViewFactory, hint: String, value: String?, mask: Int) = editTextBridge(f, hint, value, mask)
        @JvmStatic fun labeledField(f: ViewFactory, hint: String, value: String?, mask: Int) = editTextBridge(f, hint, value, mask)

        // createSectionHeader(s)
        @JvmStatic fun sectionHeader(f: ViewFactory, s: String) = f.createSectionHeader(s)
        @JvmStatic fun sectionTitle(f: ViewFactory, s: String) = f.createSectionHeader(s)
        @JvmStatic fun heading(f: ViewFactory, s: String) = f.createSectionHeader(s)
        @JvmStatic fun header(f: ViewFactory, s: String) = f.createSectionHeader(s)
        @JvmStatic fun createHeader(f: ViewFactory, s: String) = f.createSectionHeader(s)
        @JvmStatic fun createLabel(f: ViewFactory, s: String) = f.createSectionHeader(s)
        @JvmStatic fun label(f: ViewFactory, s: String) = f.createSectionHeader(s)

        // setTitleAndDetail(tv, title, detail)
        @JvmStatic fun setInfo(f: ViewFactory, tv: TextView, title: String, detail: String) = f.setTitleAndDetail(tv, title, detail)
        @JvmStatic fun setTitled(f: ViewFactory, tv: TextView, title: String, detail: String) = f.setTitleAndDetail(tv, title, detail)

        // applyTone(tv, msg, tone)
        @JvmStatic fun applyTone(tv: TextView, msg: String, tone: Tone) = ViewFactory(tv.context).applyTone(tv, msg, tone)
        @JvmStatic fun setStatus(tv: TextView, msg: CharSequence, tone: Tone) = ViewFactory(tv.context).applyTone(tv, msg, tone)
        @JvmStatic fun showStatus(tv: TextView, msg: CharSequence, tone: Tone) = ViewFactory(tv.context).applyTone(tv, msg, tone)
        @JvmStatic fun setStatusText(tv: TextView, msg: CharSequence, tone: Tone) = ViewFactory(tv.context).applyTone(tv, msg, tone)
        @JvmStatic fun setNoteText(tv: TextView, msg: CharSequence, tone: Tone) = ViewFactory(tv.context).applyTone(tv, msg, tone)
        @JvmStatic fun showInfo(tv: TextView, msg: CharSequence, tone: Tone) = ViewFactory(tv.context).applyTone(tv, msg, tone)

        // setEnabledDimmed(v, enabled)
        @JvmStatic fun setActive(v: View, enabled: Boolean) = ViewFactory(v.context).setEnabledDimmed(v, enabled)
        @JvmStatic fun setEnabled(v: View, enabled: Boolean) = ViewFactory(v.context).setEnabledDimmed(v, enabled)
        @JvmStatic fun setButtonEnabled(v: View, enabled: Boolean) = ViewFactory(v.context).setEnabledDimmed(v, enabled)
        @JvmStatic fun markSelected(v: View, enabled: Boolean) = ViewFactory(v.context).setEnabledDimmed(v, enabled)
        @JvmStatic fun setShown(v: View, enabled: Boolean) = ViewFactory(v.context).setEnabledDimmed(v, enabled)
    }
}
