package com.zalrelia.pages;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DtcCatalog;

import java.nio.charset.Charset;

/**
 * Small tasks of the diagnostics page: loading the bundled MS45 code database,
 * posting a page action to the UI thread, reporting a changed DME, and showing the EWS status.
 */
public final class Ms45DtcTask implements p.a_2 {
    /**
     * 0 loads the code database, 1 posts PageAction 2 to the UI thread, 2 shows the changed-DME
     * message, and any other value shows the EWS status.
     */
    public final int kind;
    public final DiagnosticsPage owner;

    public Ms45DtcTask(DiagnosticsPage diagnosticsPage, int i) {
        this.kind = i;
        this.owner = diagnosticsPage;
    }

    /**
     * Only kind 0 returns a result of its own; every other kind returns kotlin.Unit.INSTANCE.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.owner.activity;
                Charset charset = w.a_2.a;
                // All three assets are decoded with the same charset and passed in this order:
                // codes, symptoms, freeze data.
                return new DtcCatalog(new String(activity.readAssetBytes("ms45_dtc.json"), charset), new String(activity.readAssetBytes("ms45_symptoms.json"), charset), new String(activity.readAssetBytes("ms45_freeze.json"), charset));
            case 1:
                DiagnosticsPage diagnosticsPage = this.owner;
                diagnosticsPage.activity.runOnUiThread(new PageAction(diagnosticsPage, 2));
                return kotlin.Unit.INSTANCE;
            case 2:
                this.owner.activity.showMessage("Clear codes", "The DME on the cable isn't the MS45 from before, so nothing was sent to it. Tap Connect on the Read page, then try again.");
                return kotlin.Unit.INSTANCE;
            default:
                this.owner.showEwsStatus();
                return kotlin.Unit.INSTANCE;
        }
    }
}
