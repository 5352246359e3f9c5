/*
 * When its own dialog button is clicked, opens a single-choice dialog listing the car's possible
 * original tunes. Each row shows a tune's name, a middle dot, and what formatter.b gives for that
 * tune. The current tune is pre-selected by its position in the list. The item listener and the OK
 * handler both receive the same selection object, and the OK handler also gets the bytes, ECU
 * data, profile and settings.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalrelia.core.DataBlock;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.NamedStamp;
import com.zalrelia.core.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/** Shows the single-choice dialog for picking the car's original tune. */
public final class TuneChoiceListener implements DialogInterface.OnClickListener {
    public final List tunes;
    public final NamedStamp tune;
    public final ConnectTunePage context;
    public final ValueFormatter formatter;
    public final byte[] originalBytes;
    public final DataBlock ecu;
    public final byte[] currentBytes;
    public final EcuProfile bin;
    public final ViewFactory settings;
    public TuneChoiceListener(List tunes, NamedStamp tune, ConnectTunePage context, ValueFormatter formatter, byte[] originalBytes, DataBlock ecu, byte[] currentBytes, EcuProfile bin, ViewFactory settings) { this.tunes = tunes; this.tune = tune; this.context = context; this.formatter = formatter; this.originalBytes = originalBytes; this.ecu = ecu; this.currentBytes = currentBytes; this.bin = bin; this.settings = settings; }
    @Override public final void onClick(DialogInterface dialog, int which) {
        q.m_2 selection = new q.m_2();
        List tunes = this.tunes;
        // indexOf gives -1 when the tune is not in the list, and the dialog then starts with no
        // row checked.
        selection.a = tunes.indexOf(tune);
        ConnectTunePage context;
        AlertDialog.Builder builder = new AlertDialog.Builder((context = this.context).activity).setTitle("Car's original tune");
        ArrayList labels = new ArrayList<>(e.s.v0(tunes));
        for (NamedStamp entry : (List<NamedStamp>) tunes) {
            labels.add(entry.name + " \u00b7 " + formatter.b(entry));
        }
        // Cancel has no listener, so it only closes the dialog.
        builder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), selection.a, new ModeDialogListener(selection, 1))
                .setPositiveButton("OK", new DialogClickHandler3(context, originalBytes, ecu, currentBytes, bin, settings, tunes, selection)).setNegativeButton("Cancel", null)
                .show();
    }
}
