/*
 * Turns a dialog dismissal into a single FALSE result. If the boolean in flagRef is still false,
 * it is set and onDone receives Boolean.FALSE; otherwise nothing happens.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

public final class DismissListener3 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final q.j_2 flagRef;
    public final p.l_2 onDone;

    public DismissListener3(q.j_2 booleanHolder, p.l_2 resultCallback, int i) {
        this.kind = i;
        this.flagRef = booleanHolder;
        this.onDone = resultCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.kind;
        q.j_2 booleanHolder = this.flagRef;
        p.l_2 resultCallback = this.onDone;
        // Both branches behave identically, so kind does not change the outcome. Setting the
        // boolean before calling onDone keeps a repeated dismissal from reporting a second time.
        switch (i) {
            case 0:
                if (!booleanHolder.a) {
                    booleanHolder.a = true;
                    resultCallback.b(Boolean.FALSE);
                }
                break;
            default:
                if (!booleanHolder.a) {
                    booleanHolder.a = true;
                    resultCallback.b(Boolean.FALSE);
                }
                break;
        }
    }
}
