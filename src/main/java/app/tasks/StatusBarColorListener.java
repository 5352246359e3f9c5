/*
 * Puts back the status and navigation bar colors captured at construction once the watched view
 * leaves its window; attaching does nothing.
 */
package app.tasks;

import android.view.View;

import com.zalrelia.MainActivity;

// Restores the window's bar colors once the view is detached.
public final class StatusBarColorListener implements View.OnAttachStateChangeListener {
    public final MainActivity activity;
    public final int statusBarColor;
    public final int navBarColor;

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        this.activity.getWindow().setStatusBarColor(this.statusBarColor);
        this.activity.getWindow().setNavigationBarColor(this.navBarColor);
    }

    /**
     * Both colors are plain ints handed to the Window setters on detach; nothing here reads the
     * window's current colors.
     */
    public StatusBarColorListener(MainActivity activity, int statusBarColor, int navBarColor) {
        this.activity = activity;
        this.statusBarColor = statusBarColor;
        this.navBarColor = navBarColor;
    }
}
