package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.core.ResultMapper;

import java.util.ArrayList;

import app.tasks.UiTask;
import app.tasks.ValueTask;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final MainScreen owner;
    public final UiTask refresher;
    public final boolean resetCluster;
    public final boolean restoreLandscape;

    public DismissHandler(MainScreen owner, UiTask refresher, boolean resetCluster, boolean restoreLandscape) {
        this.owner = owner;
        this.refresher = refresher;
        this.resetCluster = resetCluster;
        this.restoreLandscape = restoreLandscape;
    }

    @Override
    public final void onDismiss(DialogInterface view) {
        final MainScreen i = owner;
        final UiTask refresh = refresher;
        final boolean resetLogging = resetCluster;
        boolean rotate = restoreLandscape;
        // The skin is applied again before the cluster state is cleared.
        if (i.skinConfig != null && e.w_2.y0((ArrayList) i.skinConfig.context, new ResultMapper(25))) {
            if (i.clusterSkin != null) i.applySkin(i.clusterSkin, null);
        }
        i.activeLayout = new ResultMapper(26);
        i.clusterSettings = null;
        // Pending refreshes are removed before the fields are nulled, so none of them runs against
        // a torn-down cluster.
        i.handler.removeCallbacks(refresh);
        i.handler.post(new ControlBinder(i, 1));
        // The gauge panel is destroyed before its reference is dropped.
        if (i.gaugePanel != null) i.gaugePanel.destroy();
        i.gaugePanel = null;
        i.clusterSkin = null;
        i.skinConfig = null;
        i.editing = false;
        i.modeChangeListener = new ValueTask(23);
        i.dataBuffer.clear();
        i.lastError = null;
        i.clusterState = new ValueTask(23);
        i.lastPrefs = new ValueTask(23);
        i.changeListener = new ValueTask(23);
        // Logging restarts only when live and not already recording.
        if (resetLogging) {
            if (i.live) {
                if (!i.recording) {
                    i.restartLogging();
                }
            }
        }
        if (rotate && i.activity.getPrefs().getBoolean("clusterLandscape", true)) {
            i.activity.waitForOrientation(new GaugeActionTask(i, 8));
        } else {
            // -1 releases the orientation lock, and only when MapEditor holds no orientation
            // locks.
            if (MapEditor.orientationLocks == 0) i.activity.setRequestedOrientation(-1);
        }
    }
}
