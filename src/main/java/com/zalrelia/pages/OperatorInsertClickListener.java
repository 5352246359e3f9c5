/*
 * Click listener for operator buttons that inserts a symbol at the cursor of an EditText through
 * DynoHelper.insertAtCursor. Mode 0 inserts the symbol exactly as given. Any other mode first maps
 * the display symbols to formula text with a space on each side. For example, × becomes " * ", ÷
 * becomes " / " and the minus sign becomes " - ". Symbols that no case matches are inserted
 * unchanged.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.DynoHelper;

import app.tasks.TextHelper;

public final class OperatorInsertClickListener implements View.OnClickListener {
    // Selects which of the merged bodies runs
    public final int mode;
    public final EditText input;
    public final String symbol;

    public OperatorInsertClickListener(int i, EditText editText, String str) {
        this.mode = i;
        this.symbol = str;
        this.input = editText;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DynoHelper.insertAtCursor(this.input, this.symbol);
                return;
            default:
                String str = this.symbol;
                // Display operators are replaced by the formula's own operators, padded with spaces
                switch (str.hashCode()) {
                    case 43:
                        // Plus already matches the formula text, so only the padding is added.
                        if (str.equals("+")) {
                            str = " + ";
                            break;
                        }
                        break;
                    case 60:
                        if (str.equals("<")) {
                            // <, > and ^ keep their own character and only gain the surrounding
                            // spaces.
                            str = TextHelper.appendTwoStrings(" ", str, " ");
                            break;
                        }
                        break;
                    case 62:
                        if (str.equals(">")) {
                            str = TextHelper.appendTwoStrings(" ", str, " ");
                            break;
                        }
                        break;
                    case 94:
                        if (str.equals("^")) {
                            str = TextHelper.appendTwoStrings(" ", str, " ");
                            break;
                        }
                        break;
                    case 215:
                        // The multiplication sign is replaced by the ASCII *.
                        if (str.equals("×")) {
                            str = " * ";
                            break;
                        }
                        break;
                    case 247:
                        if (str.equals("÷")) {
                            str = " / ";
                            break;
                        }
                        break;
                    case 8722:
                        // This is U+2212, not the ASCII hyphen. An ASCII '-' label hashes to 45,
                        // matches no case and is inserted unpadded.
                        if (str.equals("−")) {
                            str = " - ";
                            break;
                        }
                        break;
                }
                // Unmatched symbols, such as a parenthesis, fall through the switch and are
                // inserted exactly as labelled.
                DynoHelper.insertAtCursor(this.input, str);
                return;
        }
    }
}
