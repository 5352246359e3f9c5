/*
 * Runs one of six steps chosen by the private kind number, which each public constructor fixes
 * while storing its arguments in the same six untyped slots. Kinds 0 to 3 do blocking work (a form
 * post, a file copy, or JSON posts to the update server) and then hand their outcome to the UI
 * thread through runOnUiThread; kind 3 does this by posting a new kind 4 instance. Kind 4 and the
 * last branch work directly on views and dialogs. Each branch casts the slots back to the types
 * its constructor took, so a slot's meaning differs by kind.
 */
package app.tasks

import android.app.AlertDialog
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrelia.LogService
import com.zalrelia.MainActivity
import com.zalrelia.core.AccessKey
import com.zalrelia.core.AppConfig
import com.zalrelia.core.FlashException
import com.zalrelia.core.FlashResult
import com.zalrelia.core.LicenseClient
import com.zalrelia.core.ReadMode
import com.zalrelia.core.SpeedCalibration
import com.zalrelia.core.StatusCode
import com.zalrelia.core.TuneUtil
import com.zalrelia.pages.M3FlashPage
import kotlin.jvm.internal.Ref
import p.l_2
import tasks.CarParser as ProResult
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

// One runnable for several dialog steps; kind picks which one runs.
internal class FlashTask private constructor(private val kind: Int, private val owner: Any?, private val input: Any?, private val dialog: Any?, private val label: Any?, private val extra: Any?, private val holder: Any?) : Runnable {

    /**
     * Each constructor maps its parameters to slots in its own order, and the branch for its kind
     * must cast them back the same way; kind 2, for example, keeps the email string in the dialog
     * slot and the button in label.
     */
    constructor(dialog: AlertDialog, extra: LinearLayout, label: TextView, owner: MainActivity, input: AccessKey, holder: q.n_2) :
        this(0, owner, input, dialog, label, extra, holder)

    constructor(dialog: AlertDialog, label: TextView, owner: MainActivity, extra: AppConfig, input: AccessKey, holder: q.Ref) :
        this(3, owner, input, dialog, label, extra, holder)

    constructor(owner: MainActivity, input: String, dialog: String, holder: q.Ref, extra: AppConfig, label: TextView) :
        this(2, owner, input, dialog, label, extra, holder)

    constructor(owner: M3FlashPage, dialog: AlertDialog, input: String, label: ByteArray?, holder: q.n_2, extra: q.n_2) :
        this(5, owner, input, dialog, label, extra, holder)

    constructor(input: File, label: String, owner: MainActivity, extra: Uri, dialog: AlertDialog?, holder: l_2) :
        this(1, owner, input, dialog, label, extra, holder)

    constructor(holder: q.Ref, input: AppConfig, extra: ProResult, owner: MainActivity, dialog: AlertDialog, label: TextView) :
        this(4, owner, input, dialog, label, extra, holder)

    /**
     * Any kind outside 0 to 4 falls to the last branch, which the kind-5 constructor is meant to
     * reach.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val a = owner as MainActivity
                val key = input as AccessKey
                val dlg = dialog as AlertDialog
                val msgView = label as TextView
                val kpBox = extra as LinearLayout
                val stepsBox = holder as q.n_2
                // This is a blocking network call, so the branch must run off the UI thread; the
                // response goes with the dialog and views to ActionTask, which runs on the UI
                // thread.
                val resp = LicenseClient.postForm(a.updateUrl, "mykey/phones", "key" to key.raw, "device" to a.installId)
                a.runOnUiThread(ActionTask(dlg, kpBox, msgView, a, key, resp, stepsBox))
            }
            1 -> {
                val dir = input as File
                val name = label as String
                val a = owner as MainActivity
                val uri = extra as Uri
                val dlg = dialog as AlertDialog?
                val onResult = holder as l_2
                // The file is kept in a Ref so that the catch block can still reach it when the
                // copy throws after the file was created.
                val dest = Ref.ObjectRef<File?>()
                // error is null on success or the failure text on failure, and it is what the
                // UI-thread step receives.
                val error = try {
                    val out = StorageManager.uniqueFile(File(dir, name))
                    dest.element = out // kept so a failed copy can be deleted
                    // openInputStream can return null, and the elvis turns that into an
                    // IOException so it goes through the same cleanup as other failures.
                    a.contentResolver.openInputStream(uri)?.use { input ->
                        out.outputStream().use { output -> TuneUtil.copyStream(input, output) }
                    } ?: throw IOException("The other app didn't hand over the file")
                    // only files imported into the logs folder are recorded in the history
                    if (dir.canonicalPath == StorageManager.getLogsDir().canonicalPath) {
                        SpeedCalibration.addHistoryEntry(a.prefs, out, "imported")
                    }
                    null
                } catch (e: Exception) {
                    // This deletes the partly written file; if uniqueFile itself threw, dest is
                    // still null and nothing is deleted.
                    dest.element?.delete()
                    // An exception without a message falls back to a fixed text, so error is
                    // non-null on every failure.
                    e.message ?: "Copy failed"
                }
                a.runOnUiThread(ActionTask(dlg, a, error, dest, name, dir, onResult))
            }
            2 -> {
                val a = owner as MainActivity
                val nameField = input as String
                val email = dialog as String
                val go = holder as q.Ref
                val title = extra as AppConfig
                val btn = label as TextView
                // The secret is made once as a 32-character hex string from a UUID with its dashes
                // removed, then stored under paySecret and reused on later calls.
                var secret = a.prefs.getString("paySecret", null)
                if (secret == null) {
                    secret = UUID.randomUUID().toString().replace("-", "")
                    a.prefs.edit().putString("paySecret", secret).apply()
                }
                val code: String? = try {
                    // Only the values go through jsonEscape and the keys are fixed, so the joined
                    // text is a flat JSON object such as {"name":"N","email":"E",...}.
                    val fields = arrayOf("name" to nameField, "email" to email, "secret" to secret, "device" to MainActivity.deviceModel(), "app" to ("v" + a.versionName))
                    val json = fields.joinToString(",", "{", "}") {
                        "\"${it.first}\":\"${LicenseClient.jsonEscape(it.second)}\""
                    }
                    // Connect and read timeouts are 10 seconds each, so an unreachable server ends
                    // this step instead of blocking it indefinitely.
                    val conn = URL(a.updateUrl + "/pending").openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    try {
                        conn.outputStream.use { out -> out.write(json.toByteArray(Charsets.UTF_8)) }
                        // Only a 2xx reply whose code field matches VW- plus six uppercase letters
                        // or digits (e.g. VW-7K2Q9B) yields a code; any other reply gives null.
                        if (conn.responseCode in 200..299) {
                            LicenseClient.findString(conn.inputStream.bufferedReader().readText(), "code")
                                ?.takeIf { found -> found.matches(Regex("VW-[A-Z0-9]{6}")) }
                        } else {
                            null
                        }
                    } finally {
                        // disconnect sits in finally, so the connection is released whether
                        // writing, reading or matching fails.
                        conn.disconnect()
                    }
                } catch (_: Exception) {
                    null
                }
                a.runOnUiThread(ActionTask(go, code, a, nameField, email, title, btn))
            }
            3 -> {
                val a = owner as MainActivity
                val key = input as AccessKey
                val go = holder as q.Ref
                val title = extra as AppConfig
                val dlg = dialog as AlertDialog
                val btn = label as TextView
                // This is the same paySecret as in kind 2, so both requests from one install send
                // the same secret.
                var secret = a.prefs.getString("paySecret", null)
                if (secret == null) {
                    secret = UUID.randomUUID().toString().replace("-", "")
                    a.prefs.edit().putString("paySecret", secret).apply()
                }
                val result: ProResult = try {
                    val fields = arrayOf("pro" to "1", "key" to key.raw, "secret" to secret, "device" to MainActivity.deviceModel(), "app" to ("v" + a.versionName))
                    // pro is joined as the string "1" and then rewritten, so the body carries
                    // "pro":true as a JSON boolean.
                    val json = fields.joinToString(",", "{", "}") {
                        "\"${it.first}\":\"${LicenseClient.jsonEscape(it.second)}\""
                    }.replace("\"pro\":\"1\"", "\"pro\":true")
                    val conn = URL(a.updateUrl + "/pending").openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    try {
                        conn.outputStream.use { out -> out.write(json.toByteArray(Charsets.UTF_8)) }
                        // On a non-2xx reply the error stream is read instead, because the 400
                        // check below needs the body; a null stream becomes an empty string.
                        val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                            ?.let { bytes -> bytes.bufferedReader().readText() } ?: ""
                        // Cases are tried in order: 2xx with "already":true gives ALPHA; any other
                        // 2xx gives a StatusCode only if code matches VWP- plus six characters,
                        // else BETA; 403, or 400 whose body contains invalid key, gives GAMMA; a
                        // 500, for example, falls to BETA.
                        when {
                            conn.responseCode in 200..299 && "\"already\":true" in body -> ReadMode.ALPHA
                            conn.responseCode in 200..299 -> LicenseClient.findString(body, "code")
                                ?.takeIf { code -> code.matches(Regex("VWP-[A-Z0-9]{6}")) }?.let { code -> StatusCode(code) } ?: ReadMode.BETA
                            conn.responseCode == 403 || (conn.responseCode == 400 && "invalid key" in body) -> ReadMode.GAMMA
                            else -> ReadMode.BETA
                        }
                    } finally {
                        conn.disconnect()
                    }
                } catch (_: Exception) {
                    // Any exception maps to BETA, the same outcome as a failed reply.
                    ReadMode.BETA
                }
                // This argument order selects the kind-4 constructor, which reports the result on
                // the UI thread.
                a.runOnUiThread(FlashTask(go, title, result, a, dlg, btn))
            }
            4 -> {
                val go = holder as q.Ref
                val title = input as AppConfig
                val res = extra as ProResult
                val a = owner as MainActivity
                val dlg = dialog as AlertDialog
                val btn = label as TextView
                (go.element as TextView).isEnabled = true
                (go.element as TextView).text = "⭐ Unlock Pro on PayPal · ${title.proPrice}"
                // Before this point the button held in go is re-enabled and relabelled with
                // proPrice, so it is usable again whatever the outcome.
                when (res) {
                    is ReadMode -> when (res) {
                        ReadMode.BETA -> a.showMessage("No connection", "Couldn't reach the Quillfen server to get your Pro code. Check your internet and try again.")
                        ReadMode.GAMMA -> a.showMessage("Couldn't get a Pro code", "The server didn't accept this key. Tap 🐛 and send Robin a message.")
                        ReadMode.ALPHA -> {
                            // ALPHA means the key already has Pro, so the dialog is closed instead
                            // of leading on to payment.
                            a.markProAccessSeen()
                            MainActivity.dismissQuietly(dlg)
                            a.showMessage("⭐ Quillfen Pro", "Pro is already unlocked on your key. Enjoy!")
                        }
                    }
                    is StatusCode -> {
                        // The new code is stored with the time it was issued, and proTotal is
                        // reset to 0.
                        a.prefs.edit().putString("proCode", res.code).putLong("proAt", System.currentTimeMillis()).putFloat("proTotal", 0f).apply()
                        a.logMessage("Quillfen Pro code ${res.code}")
                        a.copyPayPalNote(res.code)
                        MainActivity.bindPayCode(a, btn)
                        a.openLink(title.buyUrl)
                        a.refreshProAccess()
                    }
                }
            }
            else -> {
                val s = owner as M3FlashPage
                val dlg = dialog as AlertDialog
                val rawName = input as String
                val preX = label as ByteArray?
                val codeRef = holder as q.n_2
                val errorRef = extra as q.n_2
                // A non-null preX marks a run that put the car's backup back, which changes the
                // wording of both the success and failure messages.
                val applied = preX != null
                val result = codeRef.b as FlashResult?
                val ex = errorRef.b as Exception?
                LogService.notifier.setBusy(s.activity, "flash", false)
                s.activity.flashLogFile = null
                s.activity.resetThenRefresh()
                s.busy = false
                // A dismiss that throws is ignored so that the rest of the cleanup still runs.
                try { dlg.dismiss() } catch (_: Exception) {}
                s.session.finish()
                // A non-null result in codeRef means success; otherwise the exception in errorRef,
                // if there is one, explains the failure.
                if (result != null) {
                    s.activity.markFlashed("MSS54", rawName)
                    s.activity.logMessage("M3 flash done: ${result.bytesWritten} bytes in ${result.writeCount} writes, ${result.readBackEqual} read back equal; the DME's own check: ${result.dmeCheck ?: "-"}")
                    // The flash is marked and logged whether or not the activity is alive; only
                    // the dialog depends on it.
                    if (s.activity.isAlive()) {
                        AlertDialog.Builder(s.activity)
                            .setTitle("✔ M3 flash done")
                            .setMessage("The ${if (applied) "car's backup tune is back on" else "new tune is on"} and reads back exactly as written (${result.readBackEqual} bytes).\n\nTo finish:\n1. Key OFF, wait 10 seconds.\n2. Key ON, then start the car and check it idles right.\n\n${if (applied) "" else "The car's old tune is saved in Bins/Backups.\n\n"}🧪 Beta: this has never been tried on a real M3. Keep a full read of the car.")
                            .setPositiveButton("OK", null).show()
                    }
                } else {
                    // Only a FlashException adds detail; another exception gives just its message,
                    // and a null exception gives the fixed fallback text.
                    val e = ex as? FlashException
                    val why = ex?.message ?: "The flash stopped."
                    s.activity.logMessage("M3 flash failed: $why${e?.detail?.let { " · $it" } ?: ""}")
                    // The note that the old tune is intact is added only when no check was in
                    // progress, no backup was being applied and the message does not already say
                    // nothing was written.
                    if (s.activity.isAlive()) s.activity.showMessage("✘ M3 flash stopped", why + (e?.detail?.let { "\n\n$it" } ?: "") +
                        if (s.checkInProgress || applied || why.contains("Nothing was written.")) ""
                        else "\n\nNothing was erased: the DME still has its old tune.")
                }
            }
        }
    }
}
