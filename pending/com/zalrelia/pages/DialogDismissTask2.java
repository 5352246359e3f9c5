package com.zalrelia.pages;

import android.app.AlertDialog;

import com.zalrelia.core.AppSession;
import com.zalrelia.core.ChannelStore;
import com.zalrelia.core.GaugeConfig;

/**
 * Removes the channel called name, updates the gauge and dismisses the dialog. Only caseIndex 0
 * also drops name from the page's rawChannels.
 */
public final class DialogDismissTask2 implements p.a_2 {
    public final int caseIndex;
    public final GaugePage controller;
    public final GaugeConfig resultRef;
    public final q.n_2 resultRef2;
    public final AppSession session;
    public final String name;

    public DialogDismissTask2(AppSession session, String name, GaugePage controller, GaugeConfig gauge, q.n_2 dialogRef, int caseIndex) {
        this.caseIndex = caseIndex;
        this.session = session;
        this.name = name;
        this.controller = controller;
        this.resultRef = gauge;
        this.resultRef2 = dialogRef;
    }

    @Override
    public final Object a() {
        switch (this.caseIndex) {
            case 0: {
                // The channel leaves the store before updateGauge runs.
                ChannelStore.removeChannel(this.session, this.name);
                this.controller.rawChannels.remove(this.name);
                this.controller.updateGauge(this.resultRef, null);
                Object dialog = this.resultRef2.b;
                // If the dialog was never stored, this throws after the channel has already been
                // removed.
                if (dialog == null) {
                    q.h_2.h("dlg");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                break;
            }
            default: {
                ChannelStore.removeChannel(this.session, this.name);
                this.controller.updateGauge(this.resultRef, null);
                Object dialog = this.resultRef2.b;
                if (dialog == null) {
                    q.h_2.h("dlg");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                break;
            }
        }
        return d.f_2.c;
    }
}
