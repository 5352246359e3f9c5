/*
 * Applies the system window insets as padding on the view it is attached to and tracks whether the
 * soft keyboard is open. The activity's container view is hidden while the keyboard is open and
 * shown again once it closes.
 */
package app.tasks;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.zalrelia.MainActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final LinearLayout container;
    public final MainActivity activity;

    public InsetsListener(LinearLayout container, MainActivity activity) {
        this.container = container;
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ins, "ins");
        v.setPadding(ins.getSystemWindowInsetLeft(), ins.getSystemWindowInsetTop(), ins.getSystemWindowInsetRight(), ins.getSystemWindowInsetBottom());
        boolean imeOpenSnapshot;
        if (Build.VERSION.SDK_INT >= 30) {
            imeOpenSnapshot = ins.isVisible(WindowInsets.Type.ime());
        } else {
            // before API 30, a bottom inset above a quarter of the screen counts as the keyboard
            imeOpenSnapshot = ins.getSystemWindowInsetBottom() > container.getResources().getDisplayMetrics().heightPixels / 4;
        }

        MainActivity mainInstance = activity;
        // The activity's resumed field holds the last keyboard state seen here, so visibility is
        // changed only when that state flips, not on every insets pass.
        if (imeOpenSnapshot != mainInstance.resumed) {
            mainInstance.resumed = imeOpenSnapshot;
            View target = mainInstance.container;
            if (target != null) {
                int visibility;
                if (imeOpenSnapshot) {
                    // 8 is View.GONE and 0 is View.VISIBLE.
                    visibility = 8;
                } else {
                    visibility = 0;
                }
                target.setVisibility(visibility);
            }
        }
        // The insets are returned unchanged after being read.
        return ins;
    }
}
