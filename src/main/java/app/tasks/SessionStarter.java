/*
 * Runnable that registers a payment key with the license server and hands the result back to the
 * UI thread. It sends the update URL, the key, the install id, the device model and a "v"-prefixed
 * version name. It then posts a kind 0 PaymentFlashTask that carries the key, code and both flags
 * unchanged.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.LicenseClient;

public final class SessionStarter implements Runnable {

    public final MainActivity activity;
    public final AccessKey key;
    public final String code;
    public final boolean pro;
    public final boolean legacy;

    public SessionStarter(MainActivity activity, AccessKey key, String code, boolean pro, boolean legacy) {
        this.activity = activity;
        this.key = key;
        this.code = code;
        this.pro = pro;
        this.legacy = legacy;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        FlashHelpers result = LicenseClient.register(activity.getUpdateUrl(), key, activity.getInstallId(), MainActivity.deviceModel(), "v".concat(activity.getVersionName()), null, null, 224);
        activity.runOnUiThread(new PaymentFlashTask(activity, result, key, code, pro, legacy));
    }
}
