/*
 * Dialog button listener that sets answered.a to true and passes a Boolean result to callback.b.
 * The Boolean depends on the variant given at construction.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final q.j_2 answered;
    public final p.l_2 callback;

    public ChoiceClickListener(q.j_2 answered, p.l_2 callback, int i) {
        this.variant = i;
        this.answered = answered;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Variants 0 and 2 report TRUE, while variant 1 and any other value report FALSE. In each
        // case answered.a is set before callback.b runs, so the callback already sees it set.
        switch (this.variant) {
            case 0:
                this.answered.a = true;
                this.callback.b(Boolean.TRUE);
                return;
            case 1:
                this.answered.a = true;
                this.callback.b(Boolean.FALSE);
                return;
            case 2:
                this.answered.a = true;
                this.callback.b(Boolean.TRUE);
                return;
            default:
                this.answered.a = true;
                this.callback.b(Boolean.FALSE);
                return;
        }
    }
}
