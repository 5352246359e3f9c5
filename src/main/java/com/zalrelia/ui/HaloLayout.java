/*
 * Stacks artwork in a FrameLayout, from back to front: an optional background, a base image, four
 * halo images that start invisible, a plate, and a smoke particle view. startAnimation cancels any
 * running pulse or fade and clears the halos. It then plays a 1490 ms keyframed alpha timeline
 * inside an AnimatorSet and, if requested, seeds the smoke view with a new burst of particles. A
 * RingAnimatorListener shares the fadeSet field; when the timeline ends without being cancelled,
 * it makes the halos opaque and starts the endless pulse. Detaching from the window cancels all of
 * these animations.
 */
package com.zalrelia.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import collections.ArrayLists;
import collections.CollectionUtils;
import collections.ListUtils;
import com.zalrelia.R;
import app.tasks.UiActionTask;
import tuples.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class HaloLayout extends FrameLayout {

    /**
     * When this is positive, the whole layout is clipped to a rounded outline.
     */
    public final float cornerRadius;
    public final ArrayList<ImageView> halos;
    public final ParticleView smoke;
    public final ImageView plate;

    /**
     * Holds the repeating pulse animator. It is cancelled before any new animation starts and on
     * detach.
     */
    public ValueAnimator pulseAnimator;
    /**
     * Holds the ring timeline that is currently running. It is nulled before cancelling so that
     * the listener's end handler does not treat this set as current.
     */
    public AnimatorSet fadeSet;

    public HaloLayout(Context context, float cornerRadius, boolean bg) {
        super(context);
        this.cornerRadius = cornerRadius;
        // Each of the four halo drawables gets its own ImageView at alpha 0, kept in this list
        // order.
        Iterable haloIds = ArrayLists.listOf(
                new Integer[]{R.drawable.art_halo_l1, R.drawable.art_halo_l2, R.drawable.art_halo_r2, R.drawable.art_halo_r1});
        ArrayList haloList = new ArrayList(CollectionUtils.sizeOrDefault(haloIds));
        Iterator it = haloIds.iterator();
        while (it.hasNext()) {
            int halo = ((Number) it.next()).intValue();
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(halo);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAlpha(0.0F);
            haloList.add(imageView);
        }
        this.halos = haloList;
        this.smoke = new ParticleView(context);
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.art_plate);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.plate = iv;
        // The background view is added first, so it sits behind every other child.
        if (bg) {
            ImageView imageView2 = new ImageView(context);
            imageView2.setImageResource(R.drawable.art_bg);
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView2);
        }
        ImageView imageView3 = new ImageView(context);
        imageView3.setImageResource(R.drawable.art_base);
        imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView3);
        Iterator<ImageView> it2 = this.halos.iterator();
        while (it2.hasNext()) {
            addView((ImageView) it2.next());
        }
        addView(this.plate);
        addView(this.smoke);
        if (this.cornerRadius > 0.0F) {
            setClipToOutline(true);
            setOutlineProvider(new RoundedOutlineProvider(this));
        }
    }

    // Bit 2 of flags suppresses the smoke burst.
    public static void start(HaloLayout layout, long delay, int flags) {
        layout.startAnimation(delay, (flags & 2) == 0, null);
    }

    /**
     * If the ring timeline finishes without being cancelled, groove is invoked through
     * RingAnimatorListener.
     */
    public final void startAnimation(long delay, boolean withSmoke, UiActionTask groove) {
        ValueAnimator ringTimeline;
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
        }
        ParticleView view = this.smoke;
        view.reset();

        // Cancelling fires the listener's cancel and end callbacks, and the cancelled flag stops
        // the pulse and the callback from running for the old set.
        if (this.fadeSet != null) {
            AnimatorSet chateau = this.fadeSet;
            this.fadeSet = null;
            chateau.cancel();
        }
        Iterator<ImageView> it = this.halos.iterator();
        while (it.hasNext()) {
            ImageView curtain = (ImageView) it.next();
            curtain.setAlpha(0.0F);
        }
        // Ten keyframe times in milliseconds, paired by index with ten alphas; the last time,
        // 1490, is both the end value and the duration.
        final float[] ringTimes = new float[]{
                0.0F, 140.0F, 400.0F, 560.0F, 760.0F, 900.0F, 1060.0F, 1200.0F, 1320.0F, 1490.0F
        };
        final float[] ringAlphas = new float[]{0.0F, 1.0F, 1.0F, 0.42F, 0.34F, 0.4F, 0.33F, 0.4F, 0.38F, 1.0F};
        ringTimeline = ValueAnimator.ofFloat(0.0F, ringTimes[10 - 1]);
        ringTimeline.setDuration((long) ringTimes[10 - 1]);
        ringTimeline.setStartDelay(delay);
        ringTimeline.setInterpolator(new LinearInterpolator());
        ringTimeline.addUpdateListener(new MultiStopAlphaListener(ringTimes, ringAlphas, this));
        if (withSmoke) {
            // The smoke starts at delay + 1280 ms, which is 40 ms before the 1320 ms keyframe.
            long time = delay + 1320L - 40;

            view.reset();

            Random rand = new Random();
            Iterable points = view.particles;
            ArrayList iter = new ArrayList();

            Iterator pointIt = points.iterator();

            // Ten particles per emit point, thrown outward away from the centre line.
            while (pointIt.hasNext()) {
                d.b_2 point = (d.b_2) pointIt.next();
                float pointX = ((Number) point.a).floatValue();
                float pointY = ((Number) point.b).floatValue();
                // Emit points left of x = 400 throw particles to the left (direction -1), and the
                // rest throw them to the right.
                float dir = pointX < 400.0F ? -1.0F : 1.0F;

                ArrayList iter_ = new ArrayList<>(10);
                for (int i = 0; i < 10; i++) {
                    // The start position is jittered by ±5 around pointX, and the second
                    // coordinate is placed 6 units below pointY.
                    float y = (rand.nextFloat() - 0.5F) * 10.0F + pointX;
                    // The outward speed is 85 to 250 in the chosen direction, and velocityX adds a
                    // further ±40 of spread.
                    float speed = (rand.nextFloat() * 165.0F + 85.0F) * dir;
                    float velocityX = (rand.nextFloat() - 0.5F) * 80.0F + speed;
                    float velocityY = rand.nextFloat() * 75.0F + 50.0F;
                    float radius = rand.nextFloat() * 10.0F + 14.0F;
                    float life = rand.nextFloat() * 85.0F + 95.0F;
                    // Each particle starts 0.02 later than the one before plus up to 0.03 of
                    // jitter; for example, i = 9 starts between 0.18 and 0.21.
                    float startOffset = rand.nextFloat() * 0.03F + i * 0.02F;
                    float growth = rand.nextFloat() * 0.5F + 1.1F;
                    float baseAlpha = rand.nextFloat() * 0.08F + 0.1F;

                    iter_.add(new Particle(
                            y, pointY + 6.0F, velocityX, velocityY, radius, life, startOffset, growth, baseAlpha
                    ));
                }

                ListUtils.addAll(iter_, iter);
            }

            // The freshly built particle list replaces the view's previous state.
            view.state = iter;

            // Runs from 0 to 2 over 2000 ms, so the value advances by one unit per second.
            ValueAnimator smokeAnimator = ValueAnimator.ofFloat(0.0F, 2.0F);
            smokeAnimator.setDuration(2000L);
            smokeAnimator.setStartDelay(time);
            smokeAnimator.setInterpolator(new LinearInterpolator());
            smokeAnimator.addUpdateListener(new FadeUpdateListener(view, 1));
            smokeAnimator.addListener(new AnimationEndListener(view));
            smokeAnimator.start();
            view.animator = smokeAnimator;
        }

        // The set is stored before it starts, so the listener can compare it with fadeSet by
        // identity.
        final AnimatorSet set = new AnimatorSet();
        this.fadeSet = set;
        set.play(ringTimeline);
        set.addListener(new RingAnimatorListener(this, set, groove));
        set.start();
    }

    public final void startPulse() {
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.78F);
        animator.setDuration(2600L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // A repeat mode of 2 (reverse) with a repeat count of -1 (infinite) makes alpha swing from
        // 1 to 0.78 and back every 5.2 s until cancelled.
        animator.setRepeatMode(2);
        animator.setRepeatCount(-1);
        animator.addUpdateListener(new FadeUpdateListener(this, 0));
        animator.start();
        this.pulseAnimator = animator;
    }

    public final ImageView getPlate$app_release() {
        return this.plate;
    }

    public final ParticleView getSmoke$app_release() {
        return this.smoke;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The fade set is nulled before it is cancelled, which keeps the listener from starting a
        // pulse on a detached view.
        if (this.fadeSet != null) {
            AnimatorSet chateau = this.fadeSet;
            this.fadeSet = null;
            chateau.cancel();
        }
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
        }
        this.pulseAnimator = null;
        this.smoke.reset();
    }
}
