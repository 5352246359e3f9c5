/*
 * Background job with two uses, chosen by kind. Kind 0 reports the install to the license server
 * at session start or end. Only for a start does it act on the reply, either applying entitlement
 * directly or posting UI follow-ups to the activity's thread. Kind 1 finishes an XDF load: it
 * clears the loader's loading flag, then either reports a read error or falls back to the built-in
 * definition when the saved file is missing.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.EmptyExpr;
import com.zalrelia.core.FullMax;
import com.zalrelia.core.LicenseClient;
import com.zalrelia.core.MovedKey;
import com.zalrelia.core.OkStatus;
import com.zalrelia.core.VehicleStore;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.FileLoader;
import com.zalrelia.ui.Tone;

import java.util.LinkedHashMap;
import java.util.Set;

public final class UpdateTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final boolean flag;
    public final Object payload;

    public UpdateTask(boolean flag, MainActivity owner, AccessKey payload) {
        this.kind = 0;
        this.flag = flag;
        this.owner = owner;
        this.payload = payload;
    }

    public UpdateTask(FileLoader owner, boolean flag, Throwable payload) {
        this.kind = 1;
        this.owner = owner;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object owner = this.owner;
        boolean flag = this.flag;
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                MainActivity self = (MainActivity) owner;
                AccessKey key = (AccessKey) payload;
                // flag true means a session start and false means an end report.
                boolean start = flag;
                Set previewKeys = MainActivity.previewKeys;
                if (start) self.recordProTimeSeen();
                // The vehicle list is sent only on start. On end, or if listing throws, null is
                // sent instead.
                String vehs = null;
                try {
                    if (start) {
                        LinkedHashMap settingTypes = VehicleStore.settingTypes;
                        SharedPreferences prefs = self.getPrefs();
                        vehs = VehicleStore.listVehiclesJson(prefs);
                    }
                } catch (Exception ignored) {
                }
                d.d_2 publicKeys = LicenseClient.publicKeys;
                String url = self.getUpdateUrl();
                String installId = self.getInstallId();
                String model = MainActivity.deviceModel();
                String version = self.getVersionName();
                // The request carries the update URL, key, install id, device model, the version
                // prefixed with v, and start or end. The reply's type selects the follow-up below.
                FlashHelpers result = LicenseClient.register(url, key, installId, model, "v".concat(version),
                        start ? "start" : "end", vehs, 32);
                // The reply to an end report is not acted on.
                if (start) {
                    // Beta access and entitlement are applied here on the calling thread, while
                    // FullMax and MovedKey replies are posted to the UI thread.
                    if (result instanceof OkStatus) {
                        OkStatus served = (OkStatus) result;
                        self.setBetaAccess(served.beta);
                        self.applyServerEntitlement(key, served);
                        return;
                    }
                    if (result instanceof FullMax) {
                        self.runOnUiThread(new UiTask(self, key, (FullMax) result, 4));
                        return;
                    }
                    if (result instanceof MovedKey) {
                        self.runOnUiThread(new BackgroundTask(self, key, 1));
                        return;
                    }
                    // Only an EmptyExpr reply goes on to store 0 under regLastCheck. Any other
                    // type ends here.
                    if (!(result instanceof EmptyExpr)) {
                        return;
                    }
                    self.getPrefs().edit().putLong("regLastCheck", 0L).apply();
                    return;
                }
                return;
            default:
                FileLoader self2 = (FileLoader) owner;
                Throwable error = (Throwable) payload;
                // Cleared first, so the flag is reset on both paths.
                self2.loading = false;
                // flag false means the XDF could not be read. A null exception message is shown as
                // unknown problem.
                if (!flag) {
                    String msg = error.getMessage();
                    TextView xdfInfo = self2.xdfInfo;
                    ViewFactory.setStatus(xdfInfo, "Couldn't read that XDF: ".concat(msg != null ? msg : "unknown problem"),
                            Tone.WARN);
                    return;
                }
                MainActivity ctx = self2.activity;
                // The saved file is gone, so automatic selection is switched back on and the saved
                // URI is removed before the views refresh. This matches the logged fall back to
                // the built-in definition.
                ctx.getPrefs().edit().putBoolean("xdfAuto", true).remove("xdfUri").apply();
                ctx.logMessage("Saved XDF not found, back to built-in");
                self2.clearSelection();
                self2.refreshViews();
                self2.updateXdfLabel();
                return;
        }
    }
}
