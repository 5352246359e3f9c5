/*
 * Listens to the HaloLayout ring timeline. It clears the layout's fadeSet only while that field
 * still holds this set, so a newer set is never lost. Android reports the end even after a cancel,
 * so the cancelled flag decides whether the end makes the halos opaque, starts the pulse when the
 * view is attached, and invokes the optional callback.
 */
package com.zalrelia.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.widget.ImageView;

import functions.Action;

public final class RingAnimatorListener extends AnimatorListenerAdapter {

    public final HaloLayout frame;
    public final AnimatorSet set;
    public final Action callback;
    public boolean cancelled;

    public RingAnimatorListener(HaloLayout frame, AnimatorSet set, Action callback) {
        this.frame = frame;
        this.set = set;
        this.callback = callback;
    }

    @Override
    public final void onAnimationCancel(Animator a) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        if (this.frame.fadeSet == this.set) {
            this.frame.fadeSet = null;
        }
        if (!this.cancelled) {
            for (ImageView halo : this.frame.halos) {
                halo.setAlpha(1.0F);
            }
            if (this.frame.isAttachedToWindow()) {
                this.frame.startPulse();
            }
            if (this.callback != null) {
                this.callback.invoke();
            }
        }
    }
}
