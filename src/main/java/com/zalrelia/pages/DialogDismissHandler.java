/*
 * Cleans up after a map editor dialog closes. It unregisters the editor's frame listener, lowers
 * the open-editor count and clears the saved open-map preferences. Unless the live page is active,
 * it then restores the screen orientation, either through a deferred action or directly, and
 * finally calls the editor's refresher.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import app.tasks.DeferredAction;

import com.zalrelia.core.FrameRecorder;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
	public final MapEditor owner;
	public final boolean restoreOrientation;
	public final int orientation;

	public DialogDismissHandler(MapEditor owner, boolean restoreOrientation, int orientation) {
		this.owner = owner;
		this.restoreOrientation = restoreOrientation;
		this.orientation = orientation;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		GridUpdateCallback listener = owner.listener;
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "l");
		FrameRecorder.listeners.remove(listener);
		// The count is floored at zero, so an extra dismiss can't push it negative.
		MapEditor.openCount = Math.max(0, MapEditor.openCount - 1);
		var activity = owner.activity;
		// Preferences are only edited while the activity is alive.
		if (activity.isAlive()) {
			activity.getPrefs().edit().remove("openMap").remove("openMapTries").apply();
		}
		// restoreOrientation picks waitForOrientation with a deferred action over a direct
		// setRequestedOrientation. Neither runs while the live page is active.
		if (restoreOrientation) {
			if (!owner.activity.getLivePage().isActive())
				owner.activity.waitForOrientation(new DeferredAction(owner, orientation, 1));
		} else if (!owner.activity.getLivePage().isActive()) {
			owner.activity.setRequestedOrientation(orientation);
		}
		owner.refresher.a();
	}
}
