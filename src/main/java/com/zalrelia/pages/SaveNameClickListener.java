/*
 * Click handler that stores a chosen channel in the main screen's gauge layout and closes its
 * dialog. It picks one of three updates from isNew and whether a slot was given. It sets the
 * slot's sub to the channel id, appends a new GaugeSlot styled for the channel, or replaces the
 * slot's channelId. It then saves the layout, rebuilds the grid and dismisses the dialog held in
 * the shared reference.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;

import com.zalrelia.core.Channel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SaveNameClickListener implements View.OnClickListener {
    public final GaugeSlot entry;
    public final boolean isNew;
    public final Ref.ObjectRef dialogHolder;
    public final Channel source;
    public final MainScreen screen;

    public SaveNameClickListener(boolean z, GaugeSlot gaugeSlot, Channel channel, MainScreen mainScreen, Ref.ObjectRef ref) {
        this.isNew = z;
        this.entry = gaugeSlot;
        this.source = channel;
        this.screen = mainScreen;
        this.dialogHolder = ref;
    }


    @Override
    public final void onClick(View view) {
        Channel channel = this.source;
        String channelId = channel.channelId;
        boolean isNewLayer = this.isNew;
        GaugeSlot slot = this.entry;
        MainScreen mainScreen = this.screen;
        // When isNew is true but no slot was given, the next branch appends a new slot instead.
        if (isNewLayer && slot != null) {
            slot.sub = channelId;
        } else if (slot == null) {
            mainScreen.channels.add(new GaugeSlot(channelId, MainScreen.styleFor(channel), null));
        } else {
            // Kotlin setter check: a null channelId throws here, before anything is assigned.
            Intrinsics.checkNotNullParameter(channelId, "<set-?>");
            slot.channelId = channelId;
        }
        mainScreen.saveLayout();
        mainScreen.rebuildGrid();
        // The dialog is read from the cell at click time. If it is still null, an
        // uninitialized-property exception naming "dlg" is thrown after the layout has already
        // been saved and rebuilt.
        Object value = dialogHolder.element;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dlg");
            throw null;
        }
        ((AlertDialog) value).dismiss();
    }
}
