/*
 * Click handler that either opens the math-channel dialog through DynoHelper or builds a list
 * dialog for choosing which log channel drives a map axis. Each constructor fixes kind and stores
 * its arguments in the shared untyped fields. onClick casts those fields back to the types that
 * constructor took, so a field's meaning depends on kind. For an axis, it resolves the automatic
 * channel name from the XDF and the grid, puts two fixed entries ahead of the choices' names, and
 * passes the same choices list to DialogClickHandler for the picked item.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;

import collections.CollectionUtils;

import com.zalrelia.core.ChannelCatalog;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.MathDef;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.GrowButton;

import infoText.ValuePair;

import app.tasks.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Click handler for math-channel editing and for picking the log channel of a map axis. */
public final class AxisLinkListener implements View.OnClickListener {
    /**
     * The math-channel constructor sets this to 0 and the axis constructor sets it to 1; onClick
     * sends every value other than 0 to the axis branch.
     */
    public final int kind;
    public final Object owner;
    public final Object source;
    /**
     * Holds the rows for the math-channel dialog in kind 0 and the axis channel choices in kind 1.
     */
    public final ArrayList items;
    public final Object extra;
    public final Object detail;
    public final Object target;

    public AxisLinkListener(DynoHelper dyno, LogDefinition profile, ArrayList rows, ModelCallback send, MathDef def,
            StageProgressListener callback) {
        kind = 0;
        this.owner = dyno;
        source = profile;
        this.items = rows;
        this.extra = send;
        this.detail = def;
        this.target = callback;
    }

    public AxisLinkListener(MapEditor editor, XdfFile xdf, Ds2Logger$Mode mode, ArrayList choices, String key,
            GrowButton btn) {
        kind = 1;
        this.owner = editor;
        source = xdf;
        this.extra = mode;
        this.items = choices;
        this.detail = key;
        this.target = btn;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object target = this.target;
        Object detail = this.detail;
        Object extra = this.extra;
        Object source = this.source;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                {
                    DynoHelper dyno = (DynoHelper) owner;
                    LogDefinition profile = (LogDefinition) source;
                    ModelCallback send = (ModelCallback) extra;
                    MathDef def = (MathDef) detail;
                    StageProgressListener callback = (StageProgressListener) target;
                    dyno.showMathChannelDialog(profile, this.items, send, def, callback);
                    return;
                }
            default:
                {
                    MapEditor editor = (MapEditor) owner;
                    XdfFile xdf = (XdfFile) source;
                    Ds2Logger$Mode mode = (Ds2Logger$Mode) extra;
                    String key = (String) detail;
                    GrowButton lbl = (GrowButton) target;
                    // Stays null when there is no XDF or the lookup throws, and that null is still
                    // passed to formatChannel for the "Automatic" label.
                    String channel = null;
                    if (xdf != null) {
                        try {
                            List known = ChannelCatalog.channels;
                            channel = ChannelCatalog.findChannelName(xdf, editor.gridModel, key, mode);
                        } catch (Exception ignored) {}
                    }
                    String[] fixed = {TextHelper.join("Automatic (", editor.formatChannel(channel, mode), ")"),
                            "Not traced"};
                    ArrayList choices = this.items;
                    // Each choice contributes the string in its b field, in list order.
                    ArrayList names = new ArrayList<>(CollectionUtils.sizeOrDefault(choices));
                    int size = choices.size();
                    int i = 0;
                    while (i < size) {
                        Object item = choices.get(i);
                        i++;
                        names.add((String) ((d.b_2) item).b);
                    }
                    Object[] elements = names.toArray(new String[0]);
                    int length = elements.length;
                    // Arrays.copyOf of a String[] keeps the String[] runtime type, so the cast
                    // below works. The two fixed labels fill indices 0 and 1, and the names are
                    // copied in from index 2. With 3 choices the dialog shows 5 rows, and label 4
                    // comes from choices.get(2).
                    Object[] all = Arrays.copyOf(fixed, 2 + length);
                    System.arraycopy(elements, 0, all, 2, length);
                    String[] labels = (String[]) all;
                    new AlertDialog.Builder(editor.host).setTitle("Log channel for this axis")
                            .setItems((CharSequence[]) labels, new DialogClickHandler(editor, key, mode, choices, lbl, 1))
                            .show();
                    return;
                }
        }
    }
}
