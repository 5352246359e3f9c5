/*
 * Handles a dialog button press, choosing the work by a mode fixed at construction. The
 * seven-argument constructor passes its mode through for the tuning-module toggle. The diagnostics
 * constructor always sets mode 2, which falls to the default branch and starts the clear-codes
 * job. The generic Object fields hold different types in each mode and are cast back in onClick,
 * so each branch relies on the matching constructor having filled them in that order.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.ResultMapper;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.Tone;

import java.util.List;

// Modes 0 and 1 toggle a tuning module, mode 2 clears the DME's fault codes.
public final class DialogActionListener
implements DialogInterface.OnClickListener {
    /**
     * Chooses the onClick branch: 0 and 1 both call toggleModule, and any other value runs the
     * clear-codes path.
     */
    public final int mode;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object third;
    public final Object fourth;

    /**
     * Stores the status label in first, the string later given to ClearCodesJob and
     * UnavailableText in second, the dialog in third and the layout in fourth.
     */
    public DialogActionListener(DiagnosticsPage diagnosticsPage, String string, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, boolean bl) {
        this.mode = 2;
        this.owner = diagnosticsPage;
        this.first = textView;
        this.second = string;
        this.flag = bl;
        this.third = alertDialog;
        this.fourth = linearLayout;
    }

    public DialogActionListener(ModuleDefinition moduleDefinition, DataSource dataSource, XdfFile xdfFile, boolean bl, TuningModulesPanel tuningModulesPanel, List list, int n) {
        this.mode = n;
        this.owner = moduleDefinition;
        this.first = dataSource;
        this.second = xdfFile;
        this.flag = bl;
        this.third = tuningModulesPanel;
        this.fourth = list;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            default: {
                DiagnosticsPage diagnosticsPage = (DiagnosticsPage)this.owner;
                TextView textView = (TextView)this.first;
                String string = (String)this.second;
                AlertDialog alertDialog = (AlertDialog)this.third;
                LinearLayout linearLayout = (LinearLayout)this.fourth;
                ViewFactory viewFactory = diagnosticsPage.viewFactory;
                Tone tone = Tone.BUSY;
                viewFactory.getClass();
                // The busy status is set before the job is queued, so the label changes on the
                // press itself rather than when the job runs.
                ViewFactory.setStatus(textView, "Clearing codes\u2026", tone);
                // runJob gets an ErrorHandler bound to the same status label, a DialogOptions
                // holding the title and text that report clear codes was not run together with the
                // ClearCodesJob itself, and an UnavailableText built from the same string.
                diagnosticsPage.runJob(new ErrorHandler(diagnosticsPage, textView, 1), new DialogOptions("Clear codes not available", new ResultMapper(19), "AcmeTune doesn't know this DME, so Clear codes wasn't run. Only its ID was read.\n\nTap Connect on the Read tab first.", new ClearCodesJob(string, diagnosticsPage, alertDialog, textView, linearLayout, this.flag), 8), new UnavailableText(string, 2));
                break;
            }
            case 0: {
                TuningModulesPanel.toggleModule((ModuleDefinition)this.owner, (DataSource)this.first, (XdfFile)this.second, this.flag, (TuningModulesPanel)this.third, (List)this.fourth);
                break;
            }
            case 1: {
                TuningModulesPanel.toggleModule((ModuleDefinition)this.owner, (DataSource)this.first, (XdfFile)this.second, this.flag, (TuningModulesPanel)this.third, (List)this.fourth);
            }
        }
    }
}
