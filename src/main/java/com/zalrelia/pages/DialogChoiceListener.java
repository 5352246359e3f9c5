package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.core.NamedStamp;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.MapResult;

/**
 * "Use my changes" in the keep-my-tune dialog: the 430069 update is built with the tables carried
 * over from the car's tune ("Use stock tune" builds it with none).
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final MapResult result;
    public final ConnectTunePage screen;
    public final byte[] orgData;
    public final DataBlock calData;

    public DialogChoiceListener(MapResult result, ConnectTunePage screen, byte[] orgData, DataBlock calData, EcuProfile ms43Tune, byte[] calBytes, NamedStamp original) {
        this.result = result;
        this.screen = screen;
        this.orgData = orgData;
        this.calData = calData;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.screen.startUpdate(this.orgData, this.calData, this.result);
    }
}
