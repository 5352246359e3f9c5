/*
 * Pushes every finished edit of a text field into a render callback kept in a shared holder. It
 * reads the holder's b field at each edit, so a callback stored there after construction is still
 * found.
 */
package com.zalrelia.pages;

import android.text.Editable;
import android.text.TextWatcher;

public final class RenderTextWatcher implements TextWatcher {
    public final int kind;

    public final q.n_2 renderRef;

    public RenderTextWatcher(q.n_2 ref, int kind) {
        this.kind = kind;
        this.renderRef = ref;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Both kinds do the same thing, so kind does not change behaviour.
        switch (this.kind) {
            case 0:
                Object render = this.renderRef.b;
                if (render != null) {
                    // A null Editable is passed on as an empty string.
                    String text = s == null ? null : s.toString();
                    ((p.l_2) render).b(text == null ? "" : text);
                    return;
                }
                // Throws UninitializedPropertyAccessException naming render if the holder's b
                // field is still null when the text changes.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                throw null;
            default:
                Object render2 = this.renderRef.b;
                if (render2 != null) {
                    String text2 = s == null ? null : s.toString();
                    ((p.l_2) render2).b(text2 == null ? "" : text2);
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                throw null;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
