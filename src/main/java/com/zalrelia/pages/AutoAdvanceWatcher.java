/*
 * Moves input focus from a source field to the next field as soon as the source text reaches a set
 * length. The before-change and during-change callbacks do nothing.
 */
package com.zalrelia.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class AutoAdvanceWatcher implements TextWatcher {
	public final int maxLength;
	public final EditText source;
	public final EditText next;
@Override public final void afterTextChanged(Editable s) {
        var length = s != null ? s.length() : 0;
        // The focus check means only edits made while the source has focus move focus on. With
        // maxLength 4, typing the fourth character advances.
        if (length >= this.maxLength && source.hasFocus()) {
            var nextInput = this.next;
            // After focus moves, the caret goes to the end of any text already in the next field.
            nextInput.requestFocus();
            nextInput.setSelection(nextInput.getText().length());
        }
    }
@Override public final void beforeTextChanged(CharSequence s, int st, int c, int a) {}
@Override public final void onTextChanged(CharSequence s, int st, int b, int c) {}
	public AutoAdvanceWatcher(int n, final EditText source, final EditText next) {
		this.maxLength = n;
		this.source = source;
		this.next = next;
	}
}
