/*
 * Stores the chosen item index of a choice dialog in the holder's a field. Mode 0 also enables the
 * dialog's positive button and, if it has one, its neutral button. Every other mode only stores
 * the index.
 */
package com.zalrelia.pages

internal class ModeDialogListener(
    private val holder: q.m_2,
    private val mode: Int
) : android.content.DialogInterface.OnClickListener {

    override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // Store the choice and unlock the dialog's confirm buttons
                holder.a = which
                val alertDialog = dialog as android.app.AlertDialog
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled = true
                alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL)?.isEnabled = true
            }
            else -> {
                // Store the choice only
                holder.a = which
            }
        }
    }
}
