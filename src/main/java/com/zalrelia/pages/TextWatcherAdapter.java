/*
 * Adapts one TextWatcher to four reactions after each edit, chosen by kind. Each kind expects a
 * different target type: a callback for the text, a Function0, a Button to enable or disable, or a
 * FileLoader page to redraw. Any kind above 2 or below 0 takes the default branch. The before and
 * after hooks do nothing.
 */
package com.zalrelia.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class TextWatcherAdapter implements TextWatcher {
    public final int kind;
    public final Object target;

    public TextWatcherAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The target is cast to the type its kind expects, so a mismatched pair throws
        // ClassCastException here.
        switch (this.kind) {
            case 0:
                // Null text reaches the callback as ""; otherwise it gets the string from w.g_2.e0
                // applied to the text.
                CharSequence seq = editable;
                ((p.l_2) this.target).b(seq == null ? "" : w.g_2.e0(seq.toString()).toString());
                return;
            case 1:
                kotlin.jvm.functions.Function0 result = ((kotlin.jvm.functions.Function0) this.target);
                result.invoke();
                return;
            case 2:
                CharSequence charSeq = editable;
                ((Button) this.target).setEnabled(!(charSeq == null || w.g_2.M(charSeq)));
                return;
            default:
                ((FileLoader) this.target).refreshPage();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSeq, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSeq, int n, int n2, int n3) {
    }
}
