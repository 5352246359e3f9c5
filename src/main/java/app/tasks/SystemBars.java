/*
 * Static wrappers for window contrast settings and for starting LogService in the foreground.
 */
package app.tasks;

import android.app.Notification;
import android.view.Window;

import com.zalrelia.LogService;

public abstract class SystemBars {
    /**
     * This Window method exists only from API 29 on, so callers must check the version.
     */
    public static void disableNavBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void startLogForeground(LogService logService, Notification notification) {
        // 16 is the connected-device foreground service type
        logService.startForeground(4207, notification, 16);
    }
}
