/*
 * Forwards each finished edit of a text field to MainScreen.updateLogName, together with the
 * label, screen, button and flag captured at construction. The before-change and during-change
 * callbacks do nothing.
 */
package com.zalrelia.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.ui.GrowButton;

public final class FilterTextWatcher implements TextWatcher {
    public final EditText input;

    public final q.j_2 flag;

    public final MainScreen screen;

    public final TextView label;

    public final GrowButton button;

    /**
     * The argument order differs from the field order: field, label, screen, button, then the
     * flag.
     */
    public FilterTextWatcher(EditText editText, TextView textView, MainScreen mainScreen, GrowButton growButton, q.j_2 flag) {
        this.input = editText;
        this.flag = flag;
        this.screen = mainScreen;
        this.label = textView;
        this.button = growButton;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The Editable argument is not used; the EditText itself is passed along with the other
        // captured views.
        MainScreen.updateLogName(this.input, this.label, this.screen, this.button, this.flag);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
