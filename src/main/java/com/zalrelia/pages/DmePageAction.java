package com.zalrelia.pages;

import android.app.AlertDialog;

import app.tasks.ValueHandler;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DmeSession;
import com.zalrelia.core.DynoHelper;

/**
 * The buttons of the DME page (DmeSession kind 3), by index: 0 live virtual dyno, 1 dyno history,
 * 2 dyno a saved log, 3 check for fault codes, 4 EWS status, 5 EWS sync / reset, 6 reset
 * adaptations, 7 recovered logs.
 */
public final class DmePageAction implements p.a_2 {
    public final DmeSession page;
    public final int index;

    public DmePageAction(DmeSession page, int index) {
        this.page = page;
        this.index = index;
    }

    @Override
    public final Object a() {
        MainActivity activity = (MainActivity) this.page.owner;
        switch (this.index) {
            case 0: {
                DynoPullPanel panel = new DynoPullPanel(activity,
                        () -> Boolean.valueOf(activity.getLivePage().isRunning()));
                new DynoHelper(activity, 4).startDynoSetup(new DynoDialogHandler(2, panel));
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                new DynoHelper(activity, 4).showDynoHistory();
                return kotlin.Unit.INSTANCE;
            case 2:
                MainActivity.showLogPicker(activity, "Virtual dyno: pick a log", null,
                        new ActionFunction(0, new DynoHelper(activity, 4)), 14);
                return kotlin.Unit.INSTANCE;
            case 3:
                activity.getDiagnosticsPage().showFaultCodes(false);
                return kotlin.Unit.INSTANCE;
            case 4:
                // A connected MS45 is asked over KWP (EwsStep 0); its session falls back to the
                // DS2 status when a DS2 DME answers instead.
                if (ReadReports.activeKey != null) {
                    new EwsStep(activity.getDiagnosticsPage(), ReadReports.activeKey.mode, 0).a();
                } else {
                    activity.getDiagnosticsPage().showEwsStatus();
                }
                return kotlin.Unit.INSTANCE;
            case 5: {
                if (MainActivity.busy) {
                    activity.showBusyToast();
                    return kotlin.Unit.INSTANCE;
                }
                DiagnosticsPage diagnostics = activity.getDiagnosticsPage();
                // The buttons get their listeners after show(), so a tap doesn't close the dialog
                // before the job takes it over.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("EWS sync / reset")
                        .setMessage("Sync: the DME and the EWS box agree on their code again, for example after a DME swap.\n\nReset start value: the DME forgets its EWS code and takes the one from this car's EWS box.\n\nKey ON, engine OFF.")
                        .setPositiveButton("Sync", null)
                        .setNeutralButton("Reset start value", null)
                        .setNegativeButton("Close", null).show();
                // A connected MS45 syncs over KWP (DialogClickListener 3 → EwsStep 2), a DS2 DME over DS2.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ReadReports.activeKey != null
                        ? new app.tasks.DialogClickListener(dialog, diagnostics, ReadReports.activeKey.mode, 3)
                        : new EwsClickListener(dialog, diagnostics));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new EwsClickListener(diagnostics, dialog));
                return kotlin.Unit.INSTANCE;
            }
            case 6:
                activity.getDiagnosticsPage().showResetAdaptations();
                return kotlin.Unit.INSTANCE;
            default:
                // The pick opens in Logs, as the recovery dialog's "Show me" (FilterPredicate 5) does.
                activity.showPage(3);
                MainActivity.showLogPicker(activity, "Recovered logs", null, new ValueHandler(activity, 0), 14);
                return kotlin.Unit.INSTANCE;
        }
    }
}
