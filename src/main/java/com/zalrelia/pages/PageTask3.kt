package com.zalrelia.pages

import android.os.PowerManager
import android.view.View
import com.zalrelia.LogService
import com.zalrelia.MainActivity
import com.zalrelia.ui.Tone

/**
 * Deferred page action picked by [mode]: 0 runs the connect page's follow-up on the UI thread, 1 hands [flag]
 * to a [BooleanCallback], 2 continues a MS45 flash or asks for the MPC image, any other value starts a read.
 */
internal class PageTask3(private val target: Any, private val flag: Boolean, private val mode: Int) : () -> Unit {

    /**
     * Always builds mode 2, the flash continuation.
     */
    constructor(flag: Boolean, panel: FlashPanel) : this(panel, flag, 2)

    /** Same as [invoke]; the cable waiter calls it when the cable stays busy. */
    fun finish() = invoke()

    override fun invoke() {
        when (mode) {
            // The flag is copied into a local so the UI-thread lambda captures only that value.
            0 -> { val z = target as DiagnosticsPage; val cloneArg = flag; z.activity.runOnUiThread { z.showCloneFlash(cloneArg) } }
            1 -> (target as BooleanCallback).onResult(flag)
            2 -> {
                val panel = target as FlashPanel
                // Only a true flag continues the flash; false stops here and only shows the
                // message.
                if (flag) { panel.mpcReady = true; panel.proceed() } else panel.activity.showMessage("MPC image needed",
                    "A full MS45 flash writes two images: this 1 MB file and the MS45's internal 448 KB (MPC) image. " +
                            "Read the car with Full to get both, or keep the _MPC.bin file next to the 1 MB file.")
            }
            else -> {
                val page = target as ConnectTunePage
                // If the activity is not ready, the read does nothing and no UI state changes.
                if (page.activity.ensureReady()) {
                    MainActivity.busy = true
                    for (view in page.readButtons) page.ui.setEnabledDimmed(view as View, false)
                    page.readProgress.visibility = View.VISIBLE
                    page.readProgress.progress = 0
                    page.ui.applyTone(page.readStatus, "Connecting\u2026", Tone.BUSY)
                    val startedAt = System.currentTimeMillis()
                    LogService.setActive(page.activity, "read", true)
                    // Keep the CPU awake for at most 30 minutes; without a wake lock the read still runs.
                    page.wakeLock = try {
                        val pm = page.activity.getSystemService("power") as PowerManager
                        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleCo:read").also {
                            // Not reference-counted, so one release frees the lock however many
                            // times it was acquired.
                            it.setReferenceCounted(false)
                            it.acquire(1800000L)
                        }
                    } catch (e: Exception) {
                        null
                    }
                    // Both steps share the flag and start time and differ only in mode, 0 and then
                    // 1.
                    MainActivity.runJob(page.activity, DmeReadTask(page, flag, startedAt, 0), null,
                        DmeReadTask(page, flag, startedAt, 1), 6)
                }
            }
        }
    }
}
