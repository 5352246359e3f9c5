/*
 * Click handler that holds every argument ClusterScreen.applyEdit needs and replays them on each
 * tap. Its fields are final and set once in the constructor, so each click on a given listener
 * passes the same flag, targets, source, Channel, list, owner and EditText. Only the state those
 * objects carry can differ between clicks.
 */
package com.zalrelia.ui;

import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.Channel;

import java.util.ArrayList;

public final class ApplyClickListener implements View.OnClickListener {
    public final int kind;
    public final boolean enabled;
    public final q.n_2 target;
    public final p.l_2 source;
    public final Channel store;
    public final ArrayList items;
    public final ClusterScreen owner;
    public final q.n_2 other;
    public final EditText input;

    public ApplyClickListener(
            boolean enabled,
            q.n_2 target,
            p.l_2 source,
            Channel store,
            ArrayList items,
            ClusterScreen owner,
            q.n_2 other,
            EditText input,
            final int kind
    ) {
        this.kind = kind;
        this.enabled = enabled;
        this.target = target;
        this.source = source;
        this.store = store;
        this.items = items;
        this.owner = owner;
        this.other = other;
        this.input = input;
    }

    @Override
    public final void onClick(View v) {
        // The 0 case and every other kind make the identical call, so kind does not change what a
        // click does.
        switch (kind) {
            case 0 -> ClusterScreen.applyEdit(enabled, target, source, store, items, owner, other, input);
            default -> ClusterScreen.applyEdit(enabled, target, source, store, items, owner, other, input);
        }
    }
}
