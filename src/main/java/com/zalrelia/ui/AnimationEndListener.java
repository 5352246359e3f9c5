/*
 * When the animation it listens to ends, puts the owning ParticleView back into the state value
 * its constructor and reset also use, then calls invalidate so the view redraws.
 */
package com.zalrelia.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final ParticleView owner;

    public AnimationEndListener(ParticleView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(animator, "a");
        owner.state = e.z.a;
        owner.invalidate();
    }
}
