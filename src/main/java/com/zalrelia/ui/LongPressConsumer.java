/*
 * Consumes every long click without doing anything, so no further long-press handling runs.
 */
package com.zalrelia.ui;

import android.view.View;

public final class LongPressConsumer implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
