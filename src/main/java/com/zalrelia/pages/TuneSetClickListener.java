/*
 * Dialog button handler that writes one tune parameter from a chosen value. onClick clears the
 * flag, clamps the value to the parameter's range, converts it with toRaw and clamps the raw
 * result to a byte. It writes that byte at every offset, records the selection, then reads the
 * value back to update the label and the log before refreshing the panel.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.TextView;

import com.zalrelia.MainActivity;

import java.util.List;

public final class TuneSetClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final com.zalrelia.core.TuneData2 tune;
    public final com.zalrelia.core.TuneParam param;
    public final double value;
    public final FileLoader loader;
    public final q.FlagHolder flag;
    public final TextView label;
    public final q.SelectionHolder selection;

    public TuneSetClickListener(q.FlagHolder flagHolder, com.zalrelia.core.TuneParam tuneParam, com.zalrelia.core.TuneData2 tuneData2, double d, q.SelectionHolder selectionHolder, int i, FileLoader fileLoader, TextView textView) {
        this.flag = flagHolder;
        this.param = tuneParam;
        this.tune = tuneData2;
        this.value = d;
        this.selection = selectionHolder;
        this.index = i;
        this.loader = fileLoader;
        this.label = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.flag.value = false;
        com.zalrelia.core.TuneParam tuneParam = this.param;
        com.zalrelia.core.TuneData2 tuneData2 = this.tune;
        functions.Callback callback = tuneParam.toRaw;
        // Example: with min 0 and max 100, a value of 130 is converted as 100. A raw result of 300
        // is then stored as 255 and one of -4 as 0.
        double clampedValue = n.MathUtils.coerceIn(this.value, tuneParam.min, tuneParam.max);
        int rawValue = n.MathUtils.coerceIn(((Number) callback.invoke(Double.valueOf(clampedValue))).intValue(), 0, 255);
        // All listed offsets get the same raw byte.
        for (Number offset : (List<Number>) tuneParam.offsets) {
            tuneData2.writeByte(offset.intValue(), rawValue);
        }
        this.selection.index = this.index;
        // The label shows the value read back from the tune, so it reflects clamping and the raw
        // conversion rather than the requested number.
        double readValue = this.param.readValue(this.tune);
        FileLoader.updateLabel(this.label, this.param, readValue);
        MainActivity mainActivity = this.loader.activity;
        StringBuilder sb = new StringBuilder();
        sb.append(this.param.title);
        sb.append(" set to ");
        // The value is read back again and cut to an int for the log line.
        sb.append((int) this.param.readValue(this.tune));
        sb.append(" ");
        sb.append(this.param.unit);
        mainActivity.logMessage(sb.toString());
        this.loader.refreshPanel();
    }
}
