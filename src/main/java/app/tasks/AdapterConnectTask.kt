/*
 * Runs one connection attempt and picks the transport by kind: 0 treats target as a host string
 * for Wi-Fi, and any other value treats it as a USB serial driver. Both paths call
 * refreshOnUi(true), open a link and pass it to onConnected inside use, so the link is closed once
 * the callback returns or throws. Failures are logged unless quiet and handed to errorHandler. The
 * Wi-Fi path also binds the activity to the Wi-Fi network and holds Wi-Fi locks, undoing both
 * before the error handling runs. finish closes every attempt that reaches either connect method.
 */
package app.tasks

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.zalrelia.MainActivity
import com.zalrelia.core.WifiLinks
import com.hoho.android.usbserial.driver.UsbSerialDriver
import java.io.EOFException
import java.io.IOException
import java.net.SocketException

/** Opens an adapter link over Wi-Fi or USB, hands it to a callback and closes it afterwards. */
class AdapterConnectTask(
    private val activity: MainActivity,
    private val target: Any,
    private val quiet: Boolean,
    private val errorHandler: (Exception) -> Unit,
    private val onFinish: () -> Unit,
    private val onConnected: (Any) -> Unit,
    private val kind: Int,
) : Runnable {

    override fun run() {
        // For any kind other than 0, target must be a UsbSerialDriver; this cast runs before any
        // try block in the connect methods.
        when (kind) {
            0 -> connectWifi()
            else -> connectUsb(target as UsbSerialDriver)
        }
    }

    /** Fresh, non-reference-counted locks for one Wi-Fi connect; empty if they can't be made. */
    private fun createLocks(): List<WifiManager.WifiLock> = try {
        val wm = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Mode choice by API level: below 29 gives high-perf only, 29 to 33 gives both modes, and
        // 34 and up gives low-latency only.
        val modes = listOfNotNull(
            if (Build.VERSION.SDK_INT >= 29) WifiManager.WIFI_MODE_FULL_LOW_LATENCY else null,
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < 34) WifiManager.WIFI_MODE_FULL_HIGH_PERF else null,
        )
        modes.map { mode ->
            wm.createWifiLock(mode, "Acme:adapter$mode").apply { setReferenceCounted(false) }
        }
    } catch (e: Exception) {
        // If the lookup or lock creation throws, the connect still proceeds, just without locks.
        emptyList()
    }

    private fun connectWifi() {
        val host = target as String
        activity.refreshOnUi(true)
        val locks = createLocks()
        try {
            activity.logMessage("Connecting to Wi-Fi adapter ${host.ifEmpty { "192.168.4.1" }}")
            activity.bindToWifiNetwork(true)
            try {
                // Keeps the Wi-Fi radio out of power save while the link is open.
                try {
                    // Locks are not reference-counted, so a single release frees each one; a
                    // failed acquire is only logged and does not stop the connect.
                    locks.forEach { it.acquire() }
                } catch (e: Exception) {
                    activity.logMessage("Couldn't keep Wi-Fi awake: ${e.message}")
                }
                val connection = try {
                    // If opening fails, the stored driver is cleared and the exception is rethrown
                    // to the outer catch, which logs it and calls errorHandler.
                    WifiLinks.connect(host)
                } catch (e: Exception) {
                    activity.clearUsbDriver()
                    throw e
                }
                connection.use { link ->
                    val adapter = link.adapter
                    // The INFO query is skipped in quiet mode; an IOException from it only drops
                    // the log line and does not abort the link.
                    if (adapter != null && !quiet) {
                        val info = try {
                            adapter.sendCommand(2000, "INFO")
                        } catch (e: IOException) {
                            null
                        }
                        if (info != null) activity.logMessage("Acme adapter: $info")
                    }
                    onConnected(link)
                }
            } finally {
                // Runs even when onConnected throws; the isHeld check skips locks whose acquire
                // never succeeded.
                activity.bindToWifiNetwork(false)
                for (lock in locks) {
                    try {
                        if (lock.isHeld) lock.release()
                    } catch (e: Exception) {
                        // best effort
                    }
                }
            }
        } catch (e: Exception) {
            if (!quiet) activity.logMessage("Error: ${e.message}")
            // Only socket or end-of-stream errors clear the driver; other failures leave it set.
            if (e is SocketException || e is EOFException) activity.clearUsbDriver()
            errorHandler(e)
        } finally {
            finish()
        }
    }

    private fun connectUsb(driver: UsbSerialDriver) {
        activity.refreshOnUi(true)
        try {
            val connection = try {
                UsbSerials.openPort(activity.usbManager, driver)
            } catch (e: Exception) {
                activity.clearUsbDriver()
                throw e
            }
            connection.use { link -> onConnected(link) }
        } catch (e: Exception) {
            if (!quiet) activity.logMessage("Error: ${e.message}")
            // Forget the picked driver only when no USB device is found any more.
            val deviceGone = try {
                // A null result means no device is attached, so the driver is forgotten; if the
                // lookup itself throws, the driver is kept.
                UsbSerials.findDriver(activity.usbManager) == null
            } catch (e2: Exception) {
                false
            }
            if (deviceGone) activity.clearUsbDriver()
            errorHandler(e)
        } finally {
            finish()
        }
    }

    private fun finish() {
        activity.refreshOnUi(false)
        // Decremented exactly once per attempt, on success and on failure alike, before onFinish
        // and the redraw request.
        MainActivity.requestCounter.decrementAndGet()
        onFinish()
        activity.requestRedraw()
    }
}
