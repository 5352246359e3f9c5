/*
 * Finishes a USB permission request only if it is still current. When the activity's
 * lastCheckMillis equals this task's id and callbacks are queued in inputLog, it drops the
 * broadcast receiver, checks whether the device now has permission and hands that answer to each
 * queued callback.
 */
package app.tasks;

import android.hardware.usb.UsbDevice;

import com.zalrelia.MainActivity;

/** Resolves the still-pending USB permission callbacks with the current permission state, but only while
 *  the request id still matches. */
public final class UsbPermissionTask implements Runnable {
    public final MainActivity activity; public final long id; public final PermissionReceiver receiver; public final UsbDevice device;
    public UsbPermissionTask(MainActivity activity, long id, PermissionReceiver receiver, UsbDevice device) {
        this.activity = activity; this.id = id; this.receiver = receiver; this.device = device; }
    @Override
    public final void run() { if (activity.lastCheckMillis == id && !activity.inputLog.isEmpty()) {
                                    // Unregistering a receiver that is already gone throws, and
                                    // ignoring that still lets the callbacks be answered.
                                    try { activity.unregisterReceiver(receiver); } catch (Exception ignored) { /* already unregistered */ }
                                    boolean granted = activity.getUsbManager().hasPermission(device);
                                    Iterable pending = e.q_2.c1(activity.inputLog);
                                    // The queue is emptied before any callback runs, so another
                                    // run with the same id finds nothing left to answer.
                                    activity.inputLog.clear();
                                    for (p.l_2 callback : (Iterable<p.l_2>) pending) callback.b(granted);
                                }
                            }
}
