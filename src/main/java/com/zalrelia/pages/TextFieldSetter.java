/*
 * Sets an EditText to the given text and puts the cursor at its end; both kind values run
 * identical code.
 */
package com.zalrelia.pages;

import android.widget.EditText;

import kotlin.Unit;

import selectedCategory.Action;

public final class TextFieldSetter implements Action {

    public final int kind;
    public final EditText field;

    /**
     * The text written into the field; it must not be null.
     */
    public final String text;

    public TextFieldSetter(int kind, EditText field, String text) {
        this.kind = kind;
        this.field = field;
        this.text = text;
    }

    @Override
    public final Object perform() {
        switch (kind) {
            case 0: {
                EditText editText = field;
                String string = text;
                editText.setText(string);
                // Puts the caret after the last character; a null text would throw here because
                // length() is called on it.
                editText.setSelection(string.length());
                break;
            }
            default: {
                EditText editText = field;
                String string = text;
                editText.setText(string);
                editText.setSelection(string.length());
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
