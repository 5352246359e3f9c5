package com.zalrelia.ui;

import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.Channel;

import java.util.ArrayList;

/**
 * A tap on a channel of the X-Y plot's channel picker, on its check box (kind 0) or its name (kind
 * 1); both pick the channel the same way (ClusterScreen.applyEdit).
 */
public final class ChannelClickListener implements View.OnClickListener {
    public final boolean single;
    public final q.n_2 dialogRef;
    public final p.l_2 onDone;
    public final Channel channel;
    public final ArrayList picked;
    public final ClusterScreen screen;
    public final q.n_2 filterRef;
    public final EditText search;
    public final int kind;

    public ChannelClickListener(boolean single, q.n_2 dialogRef, p.l_2 onDone, Channel channel, ArrayList picked,
            ClusterScreen screen, q.n_2 filterRef, EditText search, int kind) {
        this.single = single;
        this.dialogRef = dialogRef;
        this.onDone = onDone;
        this.channel = channel;
        this.picked = picked;
        this.screen = screen;
        this.filterRef = filterRef;
        this.search = search;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ClusterScreen.applyEdit(single, dialogRef, onDone, channel, picked, screen, filterRef, search);
    }
}
