/*
 * Static view helpers: one sets a window's display-cutout layout mode, the other wraps a Typeface
 * in a TypefaceSpan.
 */
package app.tasks;

import android.graphics.Typeface;
import android.text.style.TypefaceSpan;
import android.view.WindowManager;

public abstract class ViewUtils {
    public static final void enableCutoutMode(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = 1;
    }

    public static final TypefaceSpan createTypefaceSpan(Typeface typeface) {
        return new TypefaceSpan(typeface);
    }
}
