/*
 * Show listener that waits until an AlertDialog is on screen, then replaces its positive button's
 * click handler with a DialogClickHandler2. getButton only returns the button after the dialog is
 * shown, which is why this runs in onShow.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zalrelia.core.DynoHelper;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
	public final int kind;
	public final AlertDialog dialog;
	public final EditText input;
	public final Object first;
	public final Object second;
	public final Object third;

	public DialogShowListener2(AlertDialog alertDialog, EditText editText, Object obj, Object obj2, Object obj3, int i2) {
		this.kind = i2;
		this.dialog = alertDialog;
		this.input = editText;
		this.first = obj;
		this.second = obj2;
		this.third = obj3;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		switch (this.kind) {
			// Kind 0 passes both text inputs, the DynoHelper and the ContinuationTask to the
			// handler in mode 0; -1 is DialogInterface.BUTTON_POSITIVE.
			case 0: {
				EditText secondInput = (EditText) this.first;
				DynoHelper dynoHelper = (DynoHelper) this.second;
				ContinuationTask onSave = (ContinuationTask) this.third;
				AlertDialog editDialog = this.dialog;
				editDialog.getButton(-1).setOnClickListener(new DialogClickHandler2(input, secondInput, dynoHelper, editDialog, onSave, 0));
				return;
			}
			// Other kinds pass the single input, a text, the screen and an action to the handler
			// in mode 3.
			default: {
				String text = (String) this.first;
				MainScreen mainScreen = (MainScreen) this.second;
				p.a_2 onOk = (p.a_2) this.third;
				AlertDialog promptDialog = this.dialog;
				promptDialog.getButton(-1).setOnClickListener(new DialogClickHandler2(input, text, mainScreen, promptDialog, onOk, 3));
				return;
			}
		}
	}
}
