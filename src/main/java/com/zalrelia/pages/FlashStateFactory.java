/*
 * Callback whose kind picks what it returns. Kinds 0, 1 and 2 each build a new FlashState,
 * BackupList or TuneCache bound to a fixed name under the activity's private files directory. Any
 * other kind calls showInstructions with null and returns Unit. Each call builds a fresh object,
 * so callers that need one shared instance must keep the result.
 */
package com.zalrelia.pages;

import java.io.File;

import com.zalrelia.core.BackupList;
import com.zalrelia.core.FlashState;
import com.zalrelia.core.TuneCache;

public final class FlashStateFactory implements p.a_2 {
    public final int kind;
    public final Ms41FlashPages host;

    public FlashStateFactory(Ms41FlashPages host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object a() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Ms41FlashPages host = this.host;
        switch (kind) {
            case 0:
                return new FlashState(new File(host.activity.getFilesDir(), "ms41_flash_state.txt"));
            case 1:
                return new BackupList(new File(host.activity.getFilesDir(), "ms41_backups.txt"));
            case 2:
                return new TuneCache(new File(host.activity.getFilesDir(), "ms41_pending"));
            default:
                host.showInstructions(null);
                return unit;
        }
    }
}
