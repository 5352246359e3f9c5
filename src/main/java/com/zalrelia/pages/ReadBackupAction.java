package com.zalrelia.pages;

import android.widget.TextView;

import app.tasks.StorageManager;

import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.io.File;

/**
 * What a finished read does when the user keeps the tune that is open instead of loading the read:
 * the read screen says so and where the backup went. A backup that couldn't be saved is offered
 * for export. Kinds 0 to 2 (MSS54, MS41, MS42/43) carry the saved file; kind 3 (MS45, saved and
 * logged by BackupSaveTask) only the time.
 */
public final class ReadBackupAction implements p.a_2 {
    public final int kind;
    public final ConnectTunePage page;
    public final File saved;
    public final byte[] bytes;
    public final long seconds;
    public final q.n_2 saveError;
    public final String name;

    public ReadBackupAction(ConnectTunePage page, File saved, byte[] bytes, long seconds, q.n_2 saveError, String name, int kind) {
        this.kind = kind;
        this.page = page;
        this.saved = saved;
        this.bytes = bytes;
        this.seconds = seconds;
        this.saveError = saveError;
        this.name = name;
    }

    public ReadBackupAction(ConnectTunePage page, long seconds) {
        this(page, null, null, seconds, null, null, 3);
    }

    @Override
    public final Object a() {
        TextView status = this.page.readStatus;
        String done = "Read in " + this.seconds + " s. The open tune was kept";
        if (this.kind == 3) {
            if (status != null) {
                ViewFactory.setStatus(status, done + ".", Tone.OK);
            }
        } else if (this.saved != null) {
            if (status != null) {
                ViewFactory.setStatus(status, done + "; the read is in " + StorageManager.relativePath(this.saved) + ".", Tone.OK);
            }
        } else {
            Object error = this.saveError != null ? this.saveError.b : null;
            if (status != null) {
                ViewFactory.setStatus(status, done + ", but the backup couldn't be saved" + (error != null ? " (" + error + ")" : "") + ".", Tone.WARN);
            }
            if (this.bytes != null) {
                this.page.showBackupNotSaved(this.name, this.bytes);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
