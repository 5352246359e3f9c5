/*
 * Closes a progress dialog and reports a failed job through the owning page's activity. Dismissal
 * errors are swallowed so the error is still shown; kind 0 takes its title from the exception, any
 * other kind uses a fixed sync-failure title.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;

import com.zalrelia.MainActivity;

public final class Ms41ErrorTask implements Runnable {
	public final int kind;
	public final AlertDialog dialog;
	public final DiagnosticsPage owner;
	public final Exception error;

	public Ms41ErrorTask(AlertDialog dialog, DiagnosticsPage page, Exception e, int kind) {
		this.kind = kind;
		this.dialog = dialog;
		owner = page;
		error = e;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				Dialog dialog = this.dialog;
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// the dialog may already be gone
				}
				MainActivity mainActivity = owner.activity;
				Exception exception = this.error;
				// Kind 0 requires the error to be a DmeTools.JobRefused; any other type makes this
				// cast throw.
				String title = ((DmeTools.JobRefused) exception).title;
				String message = exception.getMessage();
				mainActivity.showError(title, message == null ? "" : message);
				return;
			}
			default: {
				Dialog dialog = this.dialog;
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// the dialog may already be gone
				}
				MainActivity mainActivity = owner.activity;
				String message = this.error.getMessage();
				mainActivity.showError("EWS sync failed", message == null ? "" : message);
				return;
			}
		}
	}
}
