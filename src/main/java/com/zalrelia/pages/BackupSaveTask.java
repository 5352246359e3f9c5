/*
 * Finishes a tune read. It ends the page's read state, writes the read bytes to a unique file in
 * the backups directory, adds an _MPC.bin companion file when the tune carries MPC bytes, and logs
 * the result. It then marks the tune dirty. While the activity is alive, it builds a
 * ReadCompleteAction and asks the user before running it, either with an unsaved-changes dialog or
 * through the activity's replace confirmation. errSave carries the latest error text into that
 * completion action.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import app.tasks.StorageManager;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms45Tune;

import java.io.File;
import java.util.Arrays;

public final class BackupSaveTask implements Runnable {
	public final ConnectTunePage owner;
	public final long startedAt;
	public final String fileName;
	public final Ms45Tune data;
	public final boolean autoReplace;
	public final boolean openAfter;

	public BackupSaveTask(ConnectTunePage connectTunePage, long startTime, String fileName, Ms45Tune activeDme, boolean replaceTurboOnly, boolean openTuneAfter) {
		this.owner = connectTunePage;
		this.startedAt = startTime;
		this.fileName = fileName;
		this.data = activeDme;
		this.autoReplace = replaceTurboOnly;
		this.openAfter = openTuneAfter;
	}

	@Override
	public final void run() {
		ConnectTunePage page = this.owner;
		long startTime = startedAt;
		String fileName2 = fileName;
		Ms45Tune ms45Tune = data;
		boolean replace = autoReplace;
		boolean open = openAfter;
		page.finishRead();
		// Whole seconds since the read started; integer division truncates, so 1999 ms gives 1.
		long elapsedSec = (System.currentTimeMillis() - startTime) / 1000;
		File saved = null;
		q.n_2 errSave = new q.n_2();
		try {
			File backups = StorageManager.getBackupsDir();
			File target = StorageManager.uniqueFile(new File(backups, fileName2));
			n.m_2.s0(target, ms45Tune.data);
			saved = target;
		} catch (Exception e) {
			String message = e.getMessage();
			if (message == null) {
				// A null exception message is replaced, so the log line never ends with the word
				// null.
				message = "unknown error";
			}
			errSave.b = message;
		}
		byte[] shadow = ms45Tune.mpc;
		File savedShadow = null;
		// The companion file is attempted only after the main backup succeeded, because its folder
		// and name are derived from the saved file.
		if (shadow != null && saved != null) {
			try {
				File parent = saved.getParentFile();
				String shadowName = w.g_2.R(saved.getName(), ".bin").concat("_MPC.bin");
				File shadowFile = new File(parent, shadowName);
				n.m_2.s0(shadowFile, shadow);
				savedShadow = shadowFile;
			} catch (Exception e2) {
				// A failure here keeps the main backup; only savedShadow stays null, and the
				// message goes into errSave.b for the completion action.
				errSave.b = e2.getMessage();
			}
		}
		MainActivity activity = page.activity;
		if (saved != null) {
			String absPath = saved.getAbsolutePath();
			// With a companion file the log line ends in " + " and its name, otherwise it ends
			// with nothing extra.
			String suffix = savedShadow != null ? TextHelper.appendTwo(" + ", savedShadow.getName()) : null;
			if (suffix == null) {
				suffix = "";
			}
			TextHelper.logJoined(activity, "Backup saved: ", absPath, suffix);
		} else {
			activity.logMessage("Couldn't save the backup " + fileName2 + ": " + errSave.b);
		}
		ms45Tune.dirty = true;
		if (page.activity.isAlive()) {
			ReadCompleteAction onComplete = new ReadCompleteAction(ms45Tune, saved, fileName2, page, replace, open, elapsedSec, savedShadow, errSave);
			// Ask before replacing a loaded tune whose bytes differ from the last saved state.
			Ms45Tune current = AppState.activeDme;
			// With no active tune, or with neither cached bytes nor a cached id, the tune counts
			// as unchanged and no warning appears. Cached bytes are compared in full; otherwise
			// the hash of the current data is compared with the cached id.
			boolean intendedReplace = true;
			if (current != null) {
				byte[] cachedBytes = AppState.cachedBytes;
				if (cachedBytes != null) {
					intendedReplace = Arrays.equals(cachedBytes, current.data);
				} else {
					Number id = AppState.cachedId;
					if (id != null) {
						intendedReplace = Arrays.hashCode(current.data) == id.intValue();
					}
				}
			}
			if (!intendedReplace) {
				new AlertDialog.Builder(page.activity).setTitle("Unsaved changes").setMessage(w.g_2.b0(AppState.binFileName, '.').concat(" has edits that aren't saved. Replace it?\n\nThe read is saved in Backups either way.")).setPositiveButton("Replace", new DialogClickAction(5, onComplete)).setNegativeButton("Keep editing", null).show();
			} else {
				// For an unchanged tune, the activity's own confirmation gets an action built from
				// the page and the elapsed seconds, plus a listener that wraps onComplete.
				page.activity.confirmReplaceTune(new ReadBackupAction(page, elapsedSec), new ModeSwitchListener(4, onComplete));
			}
		}
	}
}
