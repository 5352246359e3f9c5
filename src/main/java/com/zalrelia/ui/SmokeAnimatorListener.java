package com.zalrelia.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Clears the smoke once its animation has run out, so the puffs don't stay drawn. */
public final class SmokeAnimatorListener extends AnimatorListenerAdapter {
    public final ParticleView view;

    public SmokeAnimatorListener(ParticleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.animator == animation) {
            view.reset();
        }
    }
}
