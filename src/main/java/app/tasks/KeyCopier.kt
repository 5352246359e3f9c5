/*
 * Runs as a plain function and copies key.raw to the clipboard under the same label for every
 * kind. Only the toast text depends on kind: 0 shows a short confirmation and any other value adds
 * a reminder to keep the key for a new phone. The copied text comes straight from key.raw.
 */
package app.tasks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.zalrelia.MainActivity
import com.zalrelia.core.AccessKey

/** Copies a license key to the clipboard and confirms with a toast. */
class KeyCopier(
    private val activity: MainActivity,
    private val key: AccessKey,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("Acme key", key.raw))
                Toast.makeText(activity, "Key copied", Toast.LENGTH_LONG).show()
            }
            else -> {
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("Acme key", key.raw))
                Toast.makeText(activity, "Key copied. Save it somewhere safe for a new phone.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
