/*
 * Runs one of three jobs by kind, and both target's type and the meaning of force depend on that
 * choice. Kinds 0 and 1 expect a MainActivity. Kind 0 sets or clears keep-screen-on from force,
 * and kind 1 fetches remote config and may re-verify the stored key, with force skipping the time
 * check. Any other kind expects a DiagnosticsPage and refreshes it, with force also pushing a
 * pending status update. The public constructor always selects kind 0.
 */
package app.tasks

import android.view.WindowManager
import com.zalrelia.MainActivity
import com.zalrelia.core.AppConfig
import com.zalrelia.core.LicenseClient
import com.zalrelia.pages.DiagnosticsPage
import java.net.HttpURLConnection
import java.net.URL

/** Runs one of three activity jobs: keep-screen-on, remote config fetch, or a diagnostics refresh. */
class MainActivityTask(
    private val target: Any,
    private val force: Boolean,
    private val kind: Int,
) : Runnable {

    constructor(activity: MainActivity, force: Boolean) : this(activity, force, 0)

    override fun run() {
        when (kind) {
            0 -> applyKeepScreenOn()
            1 -> fetchAndStoreConfig()
            else -> resetAndRefresh()
        }
    }

    private fun applyKeepScreenOn() {
        val activity = target as MainActivity
        if (force) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun fetchAndStoreConfig() {
        val activity = target as MainActivity
        val base = activity.serverBaseUrl()
        // Any network or parse exception yields null and leaves the stored config untouched, but
        // the key check below still runs.
        val cfg = try { fetchConfig(base) } catch (e: Exception) { null }
        cfg?.let { c ->
            activity.prefs.edit()
                .putInt("cfgNag", c.nagSeconds)
                .putString("cfgPrice", c.price)
                .putString("cfgBuy", c.buyUrl)
                .putString("cfgProPrice", c.proPrice)
                .putString("cfgCombo", c.comboPrice)
                .apply()
        }
        // Re-verify the stored key when forced, after 20 hours, or if the clock went backwards.
        val key = activity.storedRegKey ?: return
        val age = System.currentTimeMillis() - activity.prefs.getLong("regLastCheck", 0L)
        // 72,000,000 ms is 20 hours. A check 5 hours ago gives an age of 18,000,000 and returns
        // early, while a negative age falls through to verification.
        if (!force && age >= 0 && age < 72_000_000L) return
        activity.verifyKey(key)
    }

    private fun fetchConfig(base: String): AppConfig? {
        // Both timeouts are 5 seconds, and caching is off so each call reads the current server
        // copy.
        val conn = URL("$base/config.json").openConnection() as HttpURLConnection
        conn.connectTimeout = 5_000
        conn.readTimeout = 5_000
        conn.useCaches = false
        try {
            // A non-200 status returns null without reading the body, and the finally block still
            // disconnects.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            val body = conn.inputStream.bufferedReader().readText()
            // Positional (Java constructor): price, nagSeconds, buyUrl, proPrice, comboPrice.
            return AppConfig(
                LicenseClient.findString(body, "price") ?: "$40",
                LicenseClient.findLong(body, "nagSeconds")?.toInt()
                    ?.coerceIn(0, 60) ?: 15,
                LicenseClient.findString(body, "buyUrl")
                    ?.takeIf { it.startsWith("https://") }
                    ?: "https://pay.example/seller",
                LicenseClient.findString(body, "proPrice")
                    ?: "$40",
                LicenseClient.findString(body, "comboPrice")
                    ?: "$80",
            )
        } finally {
            conn.disconnect()
        }
    }

    private fun resetAndRefresh() {
        val activity = (target as DiagnosticsPage).activity
        activity.resetThenRefresh()
        if (force) {
            val page = activity.livePage
            // The dirty flag is cleared before posting, so one dirty period causes at most one
            // posted status update here, and only when force is set.
            if (page.dirty) {
                page.dirty = false
                page.postStatusUpdate()
            }
        }
    }
}
