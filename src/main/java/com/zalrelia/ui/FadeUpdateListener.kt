package com.zalrelia.ui

import android.animation.ValueAnimator
import android.view.View

/**
 * Mode 0 needs a HaloLayout target and other modes a ParticleView. The animator must emit Float
 * values, or the casts throw.
 */
internal class FadeUpdateListener(
    private val target: View,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(anim: ValueAnimator) {
        when (mode) {
            0 -> {
                // Target is a HaloLayout: apply the animated alpha to every halo
                val alpha = anim.animatedValue as Float
                // A target of the wrong type throws ClassCastException.
                val halo = target as HaloLayout
                for (child in halo.halos) {
                    child.alpha = alpha
                }
            }
            else -> {
                // Target is a ParticleView: store the animated value and redraw
                val particleView = target as ParticleView
                particleView.time = anim.animatedValue as Float
                particleView.invalidate()
            }
        }
    }
}
