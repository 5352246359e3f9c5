package com.zalrelia.core;

import functions.ProgressListener;

// onProgress callback -- re-map the block-relative progress onto the full calibration backup.
public final class ToggleClick implements ProgressListener {
    public ToggleClick(Mss54Flasher session, int calixStartSnapshot, int body) {
        this.session = session;
        this.calixStartSnapshot = calixStartSnapshot;
        this.body = body;
    }

    public final Mss54Flasher session;
    public final int calixStartSnapshot;
    public final int body;
    @Override public final Object invoke(Object done, Object relDone, Object relTotal) {
        // Converts to absolute progress. With a block length of 100 and snapshot index 2, relDone 30
        // reports 230 out of body. relDone must be an Integer.
        session.stageListener.invoke(Mss54Flasher$Stage.BACKUP, Mss54Flasher.BLOCK * calixStartSnapshot + (Integer) relDone, body);

        return kotlin.Unit.INSTANCE;
    }
}
