/*
 * One click listener with three behaviours, chosen by kind through its three constructors. Each
 * constructor stores its arguments in the generic fields in its own order, and onClick casts them
 * back in the same order. Kind 0 copies text to the clipboard, shows where the file was saved and
 * dismisses the dialog. Kind 1 passes its arguments to MainActivity.fadeOutView. Kind 2 toggles a
 * file in the chooser's selection and then refreshes the row style and the confirm button.
 */
package app.tasks

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.zalrelia.MainActivity
import com.zalrelia.ui.FileChooser
import com.zalrelia.ui.TextFitLinearLayout
import java.io.File

/** Click listener that copies a probe report, runs the activity's view fade, or toggles a file in the chooser. */
class ClickHandler private constructor(
    private val owner: Any,
    private val payload: Any,
    private val file: Any,
    private val view: KeyEvent.Callback,
    private val kind: Int,
) : View.OnClickListener {

    /**
     * Field mapping for kind 2: payload holds the row, file holds the File, and view holds the
     * name TextView.
     */
    constructor(owner: FileChooser, file: File, payload: TextFitLinearLayout,
                view: TextView) : this(owner, payload, file, view, 2)

    constructor(activity: MainActivity, text: String, file: File, dialog: AlertDialog) :
        this(activity, text, file, dialog, 0)

    /**
     * Field names don't match the contents here: payload holds flag, file holds first and view
     * holds second, and onClick reads them back in that order.
     */
    constructor(flag: q.j_2, first: FrameLayout, second: FrameLayout, activity: MainActivity) :
        this(activity, flag, first, second, 1)

    override fun onClick(clicked: View) {
        when (kind) {
            0 -> {
                val activity = owner as MainActivity
                val text = payload as String
                val file = file as File
                val dialog = view as AlertDialog
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("probe", text))
                Toast.makeText(activity, "Copied. Saved too: " + StorageManager.relativePath(file), Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }
            1 -> MainActivity.fadeOutView(payload as q.j_2, file as FrameLayout, view as FrameLayout, owner as MainActivity)
            else -> {
                val chooser = owner as FileChooser
                val file = file as File
                val row = payload as TextFitLinearLayout
                val nameView = view as TextView
                val selected = chooser.selected
                // Acts as a toggle keyed by path: if remove finds nothing, the file was unselected
                // and is added, so a second click deselects it.
                if (selected.remove(file.path) == null) selected[file.path] = file
                // Restyling runs after the map update so the row reflects the new selection state.
                FileChooser.styleRow(chooser, file, row, nameView)
                chooser.updateConfirmButton()
            }
        }
    }
}
