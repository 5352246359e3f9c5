/*
 * Handles clicks on a channel row in GraphPage. Cases 0 and 1 toggle the channel by id. Any other
 * case adds the id to the page's pinned list or removes it, saves the channel prefs and refreshes
 * the pinned view. Every branch then re-renders by calling the p.l_2 stored in renderRef with the
 * current text of input. renderRef is read at click time, so it must be set before the first
 * click.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.Channel;


import java.util.ArrayList;

public final class EditButtonListener implements View.OnClickListener {
    public final int caseIndex;
    public final GraphPage owner;
    public final Channel item;
    /**
     * The holder is filled after the listener is built and is read on each click.
     */
    public final q.n_2 renderRef;
    public final EditText input;

    public EditButtonListener(GraphPage owner, Channel item, q.n_2 renderRef, EditText input, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.item = item;
        this.renderRef = renderRef;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        GraphPage owner = this.owner;
        Channel item = this.item;
        q.n_2 renderRef = this.renderRef;
        EditText input = this.input;
        // Cases 0 and 1 run identical code and differ only in the caseIndex the caller passed.
        switch (this.caseIndex) {
            case 0: {
                owner.toggleChannel(item.id);
                Object render = renderRef.b;
                // An unset render throws Kotlin's uninitialized-property error, after the channel
                // has already been toggled.
                if (render == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                    throw null;
                }
                ((p.l_2) render).b(input.getText().toString());
                return;
            }
            case 1: {
                owner.toggleChannel(item.id);
                Object render = renderRef.b;
                if (render == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                    throw null;
                }
                ((p.l_2) render).b(input.getText().toString());
                return;
            }
            default: {
                String id = item.id;
                ArrayList pinnedIds = owner.pinnedChannels;
                // A pinned id is removed and an unpinned one is appended at the end.
                // ArrayList.remove(Object) drops only the first occurrence if the id was stored
                // twice.
                if (pinnedIds.contains(id)) {
                    pinnedIds.remove(id);
                } else {
                    pinnedIds.add(id);
                }
                owner.saveChannelPrefs();
                owner.refreshPinned();
                Object render = renderRef.b;
                // If render is unset, the pin change has already been saved and refreshed before
                // the error is thrown.
                if (render == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                    throw null;
                }
                ((p.l_2) render).b(input.getText().toString());
                return;
            }
        }
    }
}
