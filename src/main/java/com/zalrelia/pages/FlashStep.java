/*
 * Callback for the flash page whose step number picks the action. Steps 0 and 1 switch the flash
 * mode and refresh the page. Step 2 builds a ConnectTask on the key-lock file in private storage.
 * Step 3 loads module definitions from the app assets. Step 4 queues a flash click, steps 5 to 7
 * open the adaptation reset or start the flash, and every higher step records a refused unlock
 * key.
 */
package com.zalrelia.pages;

import android.content.Context;

import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.ConnectTask;
import com.zalrelia.core.ModChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class FlashStep implements p.a_2 {
    public final int step;
    public final FlashPage flasher;

    public FlashStep(FlashPage flasher, int step) {
        this.step = step;
        this.flasher = flasher;
    }

    @Override
    public final Object a() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FlashPage flasher = this.flasher;
        switch (step) {
            case 0:
                flasher.mode = Ds2Flasher$Mode.PARTIAL_CAL;
                flasher.refreshUi();
                return unit;
            case 1:
                flasher.mode = Ds2Flasher$Mode.FULL;
                flasher.refreshUi();
                return unit;
            case 2:
                return new ConnectTask(new File(flasher.activity.getFilesDir(), "ds2_key_lock.txt"));
            case 3:
                Context context = flasher.activity;
                Object builtin;
                try {
                    // AssetManager.list can return null; that case is treated as an empty folder,
                    // giving an empty list.
                    String[] files = context.getAssets().list("modules");
                    if (files == null) {
                        files = new String[0];
                    }
                    ArrayList list = new ArrayList();
                    int ni = 0;
                    for (int count = files.length; ni < count; ni++) {
                        String fn = files[ni];
                        ModChecker checker = ModChecker.instance;
                        // Each asset is opened in try-with-resources, so its stream is closed even
                        // when parsing throws. Files are read as UTF-8 through an 8192-character
                        // buffer.
                        try (InputStream stream = context.getAssets().open("modules/" + fn)) {
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
                            Charset utf8 = w.a_2.a;
                            InputStreamReader reader = new InputStreamReader(stream, utf8);
                            e.w_2.x0(ModChecker.parseModules(n.o.k(new BufferedReader(reader, 8192))), list);
                        }
                    }
                    builtin = list;
                } catch (Exception failure) {
                    builtin = e.z.a;
                }
                return builtin;
            case 4:
                if (!flasher.flashInProgress) {
                    // Instead of clicking now, a new step-6 FlashStep is handed to runWhenReady.
                    // While a flash is in progress nothing is queued.
                    flasher.activity.runWhenReady(new FlashStep(flasher, 6));
                }
                return unit;
            case 5:
                flasher.activity.getDiagnosticsPage().showResetAdaptations();
                return unit;
            case 6:
                flasher.onFlashClicked();
                return unit;
            case 7:
                flasher.onFlashClicked();
                return unit;
            default:
                ((ConnectTask) flasher.lazySettings.a()).write("locked");
                flasher.activity.logMessage("The DME refused the unlock key: the next MS42 / MS43 flash waits until the key has been cycled");
                return unit;
        }
    }
}
