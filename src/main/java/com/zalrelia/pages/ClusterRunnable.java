/*
 * Runs one fixed sequence of refresh calls on a ConnectTunePage, chosen by the integer given at
 * construction, so one class can be posted as several different UI updates. Depending on that
 * number, it updates the owning activity's status pill, refreshes the cluster, relabels the
 * buttons or resets the activity. Kinds 2 and 3 also give haptic feedback on the cluster view and
 * show the untested-DME notice.
 */
package com.zalrelia.pages;

import android.view.View;

public final class ClusterRunnable implements Runnable {
    /**
     * Any value outside 0 to 8 takes the default branch, which does the same as kinds 0, 7 and 8:
     * status pill first, then cluster.
     */
    public final int kind;
    public final ConnectTunePage owner;

    public ClusterRunnable(ConnectTunePage connectTunePage, int i) {
        this.kind = i;
        this.owner = connectTunePage;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ConnectTunePage page = this.owner;
                page.activity.updateStatusPill();
                page.refreshCluster();
                return;
            }
            case 1: {
                ConnectTunePage page = this.owner;
                page.activity.updateStatusPill();
                page.updateButtonLabels();
                return;
            }
            case 2: {
                ConnectTunePage page = this.owner;
                page.refreshCluster();
                // The cluster field is read after refreshCluster has run; if it is still null, the
                // branch throws Kotlin's uninitialized-property exception instead of giving
                // feedback.
                View view = page.cluster;
                if (view != null) {
                    view.performHapticFeedback(16);
                    page.showUntestedDmeNotice();
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                throw null;
            }
            case 3: {
                ConnectTunePage page = this.owner;
                // Kind 3 is kind 2 with the status pill update placed before the refresh and the
                // button relabel placed after it.
                page.activity.updateStatusPill();
                page.refreshCluster();
                page.updateButtonLabels();
                View view = page.cluster;
                if (view != null) {
                    view.performHapticFeedback(16);
                    page.showUntestedDmeNotice();
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                throw null;
            }
            case 4:
                this.owner.updateButtonLabels();
                return;
            case 5:
                this.owner.refreshCluster();
                return;
            case 6: {
                ConnectTunePage page = this.owner;
                // Kind 6 is the only kind that calls resetThenRefresh, and it leaves the cluster
                // untouched.
                page.activity.resetThenRefresh();
                page.updateButtonLabels();
                return;
            }
            case 7: {
                ConnectTunePage page = this.owner;
                page.activity.updateStatusPill();
                page.refreshCluster();
                return;
            }
            case 8: {
                ConnectTunePage page = this.owner;
                page.activity.updateStatusPill();
                page.refreshCluster();
                return;
            }
            default: {
                ConnectTunePage page = this.owner;
                page.activity.updateStatusPill();
                page.refreshCluster();
                return;
            }
        }
    }
}
