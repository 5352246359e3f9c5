/*
 * Runs one of two background jobs for a MainActivity and an access key, chosen by mode. Mode 0
 * re-verifies the key after each delay in MainActivity.keyRecheckDelays. It stops early when the
 * stored key changes, when verification fails, or when the stored "proEnt" entitlement reports
 * pro. Any other mode passes the key to onKeyMoved.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.Entitlement;
import com.zalrelia.core.LicenseClient;
import com.zalrelia.core.Offline;
import com.zalrelia.core.OkStatus;

import java.util.Set;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final AccessKey key;

    public BackgroundTask(MainActivity activity, AccessKey key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    MainActivity a = activity;
                    AccessKey key = this.key;
                    String id = key.id;
                    // Re-verify the key after each delay until the Pro entitlement shows up or the key changes
                    for (long delay : MainActivity.keyRecheckDelays) {
                        // A delay of zero or less skips the sleep, so that check runs at once.
                        if (delay > 0) Thread.sleep(delay);
                        AccessKey storedKey = a.getStoredRegKey();
                        // Stops when the stored key is gone (its id is then taken as null) or has
                        // a different id than the key this task started with.
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(storedKey != null ? storedKey.id : null, id)) return;
                        Object result = a.verifyKey(key);
                        // Offline counts like OkStatus, so a lack of network keeps the loop going
                        // instead of ending it.
                        if (!(result instanceof OkStatus) && !(result instanceof Offline)) return;
                        d.d_2 lazyValue = LicenseClient.publicKeys;
                        // The current time is passed in whole seconds, not milliseconds.
                        Entitlement ent = LicenseClient.checkEntitlement(a.getPrefs().getString("proEnt", null), id, a.getInstallId(), System.currentTimeMillis() / 1000);
                        if (ent != null && ent.pro) return;
                    }
                    break;
                }
                default: {
                    MainActivity a2 = activity;
                    AccessKey key2 = this.key;
                    Set set = MainActivity.previewKeys;
                    a2.onKeyMoved(key2);
                    break;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * T is inferred as an unchecked type where this is called, so checked throwables such as
     * InterruptedException from sleep leave run() without being wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
