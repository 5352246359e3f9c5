package com.zalrelia.pages;

/**
 * Buttons of the gauge settings dialog. Each closes the dialog held in the box, then: kind 0 picks
 * another channel for the gauge, 1 removes the gauge, 2 picks the second reading shown inside it,
 * 3 drops that second reading. Every change is saved and the grid rebuilt.
 */
public final class DialogDismissTask3 implements p.a_2 {
    public final int kind;
    public final q.n_2 dialogRef;
    public final MainScreen screen;
    public final GaugeSlot slot;

    public DialogDismissTask3(q.n_2 dialogRef, MainScreen screen, GaugeSlot slot, int kind) {
        this.kind = kind;
        this.dialogRef = dialogRef;
        this.screen = screen;
        this.slot = slot;
    }

    /** Remove button (kind 1). */
    public DialogDismissTask3(MainScreen screen, q.n_2 dialogRef, GaugeSlot slot) {
        this(dialogRef, screen, slot, 1);
    }

    /** "None" button of the second reading (kind 3). */
    public DialogDismissTask3(GaugeSlot slot, MainScreen screen, q.n_2 dialogRef) {
        this(dialogRef, screen, slot, 3);
    }

    @Override
    public final Object a() {
        Object dialog = this.dialogRef.b;
        if (dialog == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
            throw null;
        }
        ((android.app.AlertDialog) dialog).dismiss();
        MainScreen screen = this.screen;
        GaugeSlot slot = this.slot;
        switch (this.kind) {
            case 0:
                MainScreen.pickGaugeChannel(screen, "Channel", slot.channelId, picked -> {
                    if (picked != null) {
                        slot.channelId = (String) picked;
                        save();
                    }
                    return kotlin.Unit.INSTANCE;
                }, 0);
                break;
            case 1:
                screen.channels.remove(slot);
                save();
                break;
            case 2:
                MainScreen.pickGaugeChannel(screen, "2nd reading", slot.sub, picked -> {
                    slot.sub = (String) picked;
                    save();
                    return kotlin.Unit.INSTANCE;
                }, 1);
                break;
            default:
                slot.sub = null;
                save();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    public final void save() {
        this.screen.saveLayout();
        this.screen.rebuildGrid();
    }
}
