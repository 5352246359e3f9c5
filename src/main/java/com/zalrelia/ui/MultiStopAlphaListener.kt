/*
 * Maps the animator's value onto a piecewise-linear alpha curve and applies it to every halo in
 * the strip.
 */
package com.zalrelia.ui

import android.animation.ValueAnimator

internal class MultiStopAlphaListener(
    private val keyFractions: FloatArray,
    private val keyAlphas: FloatArray,
    private val strip: HaloLayout
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(anim: ValueAnimator) {
        val t = anim.animatedValue as Float
        var index = 1
        // The scan stops at index 9, so both arrays need at least ten entries.
        while (index < 9 && t > keyFractions[index]) index++
        val lo = index - 1
        val span = keyFractions[index] - keyFractions[lo]
        // Example: with key fractions 0.1 and 0.2 around t = 0.15, localT is 0.5 and alpha is
        // halfway between the two key alphas.
        val localT = ((t - keyFractions[lo]) / span).coerceIn(0f, 1f)
        val interpolated = keyAlphas[lo] + (keyAlphas[index] - keyAlphas[lo]) * localT
        strip.halos.forEach { it.alpha = interpolated }
    }
}
