/*
 * Clamps a float to [min, max] via Kotlin's coerceIn, which throws IllegalArgumentException when
 * min exceeds max.
 */
package math;

/** kotlin.ranges.RangesKt.coerceIn(Float) under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    public static float clamp(float v, float min, float max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }
}
