package com.zalrelia.ui;

/**
 * One smoke puff of ParticleView, on its 800x800 canvas. Times are in seconds of the smoke
 * animation; the puff grows from startRadius to startRadius × growth over its life.
 */
public final class Particle {
    public final float startX;
    public final float startY;
    public final float dx;
    public final float dy;
    public final float startRadius;
    public final float endRadius;
    /** Life in seconds (given in hundredths). */
    public final float duration;
    public final float startTime;
    public final float peakAlpha;

    public Particle(float startX, float startY, float dx, float dy, float radius, float lifeHundredths,
                    float startTime, float growth, float peakAlpha) {
        this.startX = startX;
        this.startY = startY;
        this.dx = dx;
        this.dy = dy;
        this.startRadius = radius;
        this.endRadius = radius * growth;
        this.duration = lifeHundredths / 100f;
        this.startTime = startTime;
        this.peakAlpha = peakAlpha;
    }
}
