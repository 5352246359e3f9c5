/*
 * Receives broadcasts for MainActivity in one of two roles set by kind. Kind 0 handles a single
 * permission result: it unregisters itself, then hands the granted flag to every callback pending
 * in inputLog. Any other kind watches for USB detach. Unless bench mode is on or a driver can
 * still be found, it then tears down the USB link and redraws.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.ReadReports;

import java.util.Iterator;

public final class PermissionReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public PermissionReceiver(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "i");
                try {
                    // Unregistering first makes this receiver one-shot. The exception raised when
                    // it is no longer registered is ignored.
                    mainActivity.unregisterReceiver(this);
                } catch (Exception unused) {
                }
                // A missing "permission" extra counts as denied.
                boolean booleanExtra = intent.getBooleanExtra("permission", false);
                Iterable list = e.q_2.c1(mainActivity.inputLog);
                // inputLog is emptied before the callbacks run, and each callback receives the
                // same flag.
                mainActivity.inputLog.clear();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ((p.l_2) it.next()).b(booleanExtra);
                }
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "i");
                // Every other broadcast action is ignored.
                if (kotlin.jvm.internal.Intrinsics.areEqual(intent.getAction(), "android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    MainActivity mainActivity2 = this.activity;
                    // Bench mode keeps the current link through a detach.
                    if (mainActivity2.isBenchEnabled()) {
                        return;
                    }
                    try {
                        // If a driver is still found, for example because a second adapter is
                        // still plugged in, the link is kept. A lookup that throws counts as no
                        // driver and leads to teardown.
                        if (UsbSerials.findDriver(mainActivity2.getUsbManager()) != null) {
                            return;
                        }
                    } catch (Exception unused2) {
                    }
                    // Teardown clears the link, the ReadReports key and the driver, then asks for
                    // a redraw.
                    mainActivity2.currentLink = null;
                    ReadReports.activeKey = null;
                    mainActivity2.clearUsbDriver();
                    mainActivity2.requestRedraw();
                    return;
                }
                return;
        }
    }
}
