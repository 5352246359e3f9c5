package com.zalrelia.core;

import android.app.AlertDialog;
import com.zalrelia.pages.GraphPage;
import kotlin.Unit;
import p.Function0;
import q.ObjectRef;

/**
 * A deferred action, chosen by [kind]: 0 sets a value through a flag
 * source, 1 applies a picked playback speed and closes its dialog.
 */
public final class SpeedOption implements Function0 {
    /**
     * Set only by the constructors: 0 for the flag-source one, 1 for the playback one.
     */
    public final int kind;
    public final Object target;
    public final Object arg;
    public final double value;

    public SpeedOption(FlagSource flagSource, TuneData2 decodeContext, double d) {
        this.kind = 0;
        this.target = flagSource;
        this.arg = decodeContext;
        this.value = d;
    }

    public SpeedOption(GraphPage graphPage, double newSpeed, ObjectRef dialogRef) {
        this.kind = 1;
        this.target = graphPage;
        this.value = newSpeed;
        this.arg = dialogRef;
    }

    /**
     * Any kind other than 0 takes the playback branch.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                FlagSource flagSource = (FlagSource) this.target;
                TuneData2 decodeContext = (TuneData2) this.arg;
                double d = this.value;
                // Kind 0 needs the flag source to be an XdfConstant, or the cast fails.
                return ((XdfConstant) flagSource).setValue(decodeContext, d);
            }
            default: {
                GraphPage graphPage = (GraphPage) this.target;
                ObjectRef objectRef = (ObjectRef) this.arg;
                double newSpeed = graphPage.playbackSpeed = this.value;
                graphPage.speedButton.setText(GraphPage.formatMultiplier(newSpeed));
                // The dialog is read at call time, so the ref may be filled after this object is
                // made, but it must be set by then.
                Object dialog = objectRef.element;
                ((AlertDialog) dialog).dismiss();
                return Unit.INSTANCE;
            }
        }
    }
}
