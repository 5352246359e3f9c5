/*
 * Paints the particles in state as fading radial-gradient circles. Each one's progress is (time -
 * startTime) / duration, and that progress drives its offset from the start point and its radius
 * between the start and end values. Positions are scaled to the view's shorter side and centred.
 * reset cancels and drops any animator, restores state's initial value and redraws. The view takes
 * neither clicks nor focus.
 */
package com.zalrelia.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.util.List;

public final class ParticleView extends View {
    public final List particles;
    public Object state;
    public final Paint paint;
    public float time;
    public ValueAnimator animator;
    public ParticleView(Context ctx) {
        super(ctx);
        particles = e.o.n0(new d.b_2[]{
                new d.b_2(183F, 606F),
                new d.b_2(217F, 606F),
                new d.b_2(598F, 606F),
                new d.b_2(632F, 606F)});
        state = e.z.a;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(false);
        setFocusable(false);
    }

    public final void reset() {
        if (animator != null) animator.cancel();
        animator = null;
        state = e.z.a;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas c) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        List list = (List) state;
        // Nothing is drawn for an empty state list or before the view has a size.
        if (!list.isEmpty()) {
            float min = Math.min(getWidth(), getHeight());
            if (!(min <= 0F)) {
                // Particles are laid out on an 800x800 canvas centred in the view
                float K = min / 800F;
                float left = (getWidth() - min) / 2F;
                float top = (getHeight() - min) / 2F;
                for (Object o : list) {
                    Particle p = (Particle) o;
                    float t = (time - p.startTime) / p.duration;
                    if (!(t <= 0F) && !(t >= 1F)) {
                        float inv = 1F - t;
                        // Quintic ease-out: at t 0.5, inv is 0.5 and E is 1 - 0.03125 = 0.96875,
                        // so motion and radius are nearly complete by halfway; y also drifts
                        // upward by 150 t² design units.
                        float E = 1F - inv * inv * inv * inv * inv;
                        float cx = (p.dx * E * 1.6F + p.startX) * K + left;
                        float cy = (p.dy * E + p.startY - 150F * t * t) * K + top;
                        float cr = ((p.endRadius - p.startRadius) * E + p.startRadius) * K;
                        // Alpha rises linearly over the first 5% of life and then falls to 0 at
                        // the end; both branches give 1 at t 0.05.
                        var q = t < 0.05F ? t / 0.05F : inv / 0.95F;
                        int A = n.o.f((int) (p.peakAlpha * q * 255), 0, 255);
                        // The gradient stops at 0, 0.35, 0.7 and 1 carry alpha A, 2A/3, A/4 and 0,
                        // since the last colour has no alpha byte; with A 134 the first three are
                        // 134, 89 and 33.
                        int w = A * 2 / 3;
                        int e = A / 4;
                        paint.setShader(new RadialGradient(cx, cy, cr,
                                new int[]{(A << 24) | 0xD0D4DA, (w << 24) | 0xC4C8D0, (e << 24) | 0xBEC2CA, 0xBEC2CA},
                                new float[]{0F, 0.35F, 0.7F, 1F}, Shader.TileMode.CLAMP));
                        c.drawCircle(cx, cy, cr, paint);
                    }
                }
            }
        }
    }
}
