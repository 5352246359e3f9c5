/*
 * Runs one of four repeating checks against the activity, chosen by mode, and each run posts
 * itself again. Mode 0 ticks every 4 s on the activity's main handler and may open the USB
 * connection automatically. Mode 1 ticks every 4 s on the window's decor view and saves a working
 * copy when the loaded data has changed. Modes 2 and 3 refresh payment or purchase state every 60
 * s. Since the modes post to different queues, stop removes a pending tick from both.
 */
package app.tasks;

import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.Window;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.TuneData2;
import com.zalrelia.pages.ReadReports;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

// Repeating checks on the activity; mode picks which one, each task reschedules itself.
public final class PeriodicUpdater implements Runnable {
    public final int mode;
    public final MainActivity activity;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                // Every 4 s: open the cluster connection automatically when everything is idle
                if (this.activity.connected && !this.activity.keepAwake && this.activity.hasAcceptedTerms() && this.activity.resumed && !this.activity.isUiVisible() && this.activity.getPrefs().getBoolean("autoCluster", false) && !this.activity.clusterBusy && !this.activity.running && !this.activity.isBusy2() && this.activity.livePage != null && !this.activity.getLivePage().isRunning() && !this.activity.getLivePage().isWaiting() && this.activity.getLivePage().pendingTask == null && !this.activity.isBenchEnabled()) {
                    // If no driver is found, nothing happens this tick and the check repeats in 4
                    // s.
                    UsbSerialDriver driver = UsbSerials.findDriver(this.activity.getUsbManager());
                    if (driver != null) {
                        if (!this.activity.getUsbManager().hasPermission(driver.getDevice())) {
                            // The autoOpen flag makes sure permission is asked for only once.
                            // Later ticks without permission do nothing.
                            if (!this.activity.autoOpen) {
                                this.activity.autoOpen = true;
                                UsbDevice device = driver.getDevice();
                                this.activity.requestUsbPermission(device, new FilterPredicate(9));
                            }
                        } else {
                            // Setting running before the task starts makes the next tick's idle
                            // check fail, so a second connection is not opened.
                            this.activity.running = true;
                            AtomicBoolean atomic = new AtomicBoolean(false);
                            MainActivity.startTask(this.activity, null, new ActionRunnable2(this.activity, atomic, 4), new FileActionConsumer(this.activity, atomic, 2), 1);
                        }
                    }
                }
                // Posted whether or not the checks passed, so this mode keeps ticking until stop
                // removes it.
                this.activity.mainHandler.postDelayed(this, 4000L);
                break;

            case 1:
                // Every 4 s: save a working copy when the loaded tune data changed
                if (!this.activity.isDestroyed()) {
                    TuneData2 tune = this.activity.connection;
                    Ms45Tune ms45 = ReadReports.activeDme;
                    if (tune != null) {
                        MainActivity mainActivity = this.activity;
                        // The signature joins the file name, retry count and object identity, for
                        // example "a.bin|2|7411". A new file name, a new count or a new tune
                        // object changes it.
                        String str = mainActivity.tuneFileName + "|" + mainActivity.retryCount + "|" + System.identityHashCode(tune);
                        byte[] saved;
                        // Saves when the signature differs, when nothing was saved yet, or when
                        // the bytes differ from the last saved copy. Keeping a separate copy means
                        // later in-place edits to the data still show up as a difference.
                        if (!Intrinsics.areEqual(str, this.activity.lastError) || (saved = this.activity.downloadBuffer) == null || !Arrays.equals(saved, tune.data)) {
                            MainActivity target = this.activity;
                            target.lastError = str;
                            byte[] bArr = tune.data;
                            target.downloadBuffer = Arrays.copyOf(bArr, bArr.length);
                            this.activity.saveWorkingCopy();
                        }
                    } else if (ms45 != null) {
                        String fileName = ReadReports.binFileName;
                        byte[] ms45Data = ReadReports.cachedBytes;
                        int intValue;
                        if (ms45Data != null) {
                            intValue = Arrays.hashCode(ms45Data);
                        } else {
                            Integer valueOf = ReadReports.cachedId;
                            intValue = valueOf != null ? valueOf.intValue() : 0;
                        }
                        int identityHashCode = System.identityHashCode(ms45);
                        String sb2 = TextHelper.appendParts("MS45|", intValue, fileName, "|", "|").append(identityHashCode).toString();
                        byte[] saved;
                        if (!Intrinsics.areEqual(sb2, this.activity.lastError) || (saved = this.activity.downloadBuffer) == null || !Arrays.equals(saved, ms45.data)) {
                            MainActivity target = this.activity;
                            target.lastError = sb2;
                            byte[] bArr = ms45.data;
                            target.downloadBuffer = Arrays.copyOf(bArr, bArr.length);
                            this.activity.saveWorkingCopy();
                        }
                    }
                    // Rescheduled only while the activity is not destroyed, so destroying the
                    // activity ends this loop.
                    Window window = this.activity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.postDelayed(this, 4000L);
                        }
                    }
                }
                break;

            case 2:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.checkPayment();
                // The 60 s repeat continues only while the activity is resumed and a recent
                // payment is recorded; otherwise the loop ends after this check.
                if (mainActivity2.resumed && mainActivity2.hasRecentPayment()) {
                    mainActivity2.getWindow().getDecorView().postDelayed(this, 60000L);
                }
                break;

            default:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.syncProPurchase();
                // The same rule applies to the purchase sync: it repeats only while the activity
                // is resumed and the cached state is still fresh.
                if (mainActivity3.resumed && mainActivity3.isProCacheFresh()) {
                    mainActivity3.getWindow().getDecorView().postDelayed(this, 60000L);
                }
                break;
        }
    }

    /** Ends the repeats: the task posted for the next tick is taken back. */
    public final void stop() {
        // Removing from both the handler and the decor view covers every mode, since mode 0 posts
        // to the handler and the other modes post to the decor view.
        this.activity.mainHandler.removeCallbacks(this);
        Window window = this.activity.getWindow();
        if (window != null) {
            window.getDecorView().removeCallbacks(this);
        }
    }

    public PeriodicUpdater(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }
}
