/*
 * Lets the window draw behind the system bars, so the app applies insets itself.
 */
package app.tasks;

import android.view.Window;

public abstract class WindowUtils {

    public static void disableDecorFit(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
