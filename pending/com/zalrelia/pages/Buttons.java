package com.zalrelia.pages;

import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.Channel;

/**
 * A control of a channel in the graph page's Channels dialog: the check box (kind 0) and the name
 * (kind 1) put the channel on the graph or take it off, the chip (kind 2) pins or unpins it. The
 * list is then drawn again for the search as it stands.
 */
public final class Buttons implements View.OnClickListener {
    public final GraphPage page;
    public final Channel channel;
    public final q.n_2 filterRef;
    public final EditText search;
    public final int kind;

    public Buttons(GraphPage page, Channel channel, q.n_2 filterRef, EditText search, int kind) {
        this.page = page;
        this.channel = channel;
        this.filterRef = filterRef;
        this.search = search;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        String id = channel.channelId;
        if (kind == 2) {
            if (!page.pinnedChannels.remove(id)) {
                page.pinnedChannels.add(id);
            }
            page.saveChannelPrefs();
            page.refreshPinned();
        } else {
            page.toggleChannel(id);
        }
        ((p.l_2) filterRef.b).b(search.getText().toString());
    }
}
