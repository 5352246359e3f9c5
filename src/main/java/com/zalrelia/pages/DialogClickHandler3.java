/*
 * Click listener that serves two unrelated dialogs. It stores its arguments in generic Object
 * fields and records which constructor ran in kind. Kind 0, from the ratio-picker constructor,
 * stores the chosen entry and redraws the ratio display. Kind 1, from the ConnectTunePage
 * constructor, opens the original-tune dialog for the chosen source. Field meanings differ per
 * kind, and onClick casts them back with the same mapping its constructor used, so both sides must
 * change together or the casts fail.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.NamedStamp;
import com.zalrelia.core.ViewFactory;
import java.util.ArrayList;
import java.util.List;

public final class DialogClickHandler3 implements DialogInterface.OnClickListener {
    /**
     * Either 0 or 1, set only by the constructors; any value other than 0 takes the tune branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object head;
    public final Object body;
    public final Object input;
    public final Object options;
    public final Object selector;
    public final Object extra;

    /**
     * Each argument lands in a fixed field (selected in target, factors in payload, and so on)
     * that the kind 0 branch reads back.
     */
    public DialogClickHandler3(EditText tyreInp, EditText customInp, LinearLayout customRow, TextView ratioTitle,
            TextView speedLine, ArrayList factors, ArrayList volumes, q.n_2 selected) {
        this.kind = 0;
        this.target = selected;
        this.payload = factors;
        this.head = ratioTitle;
        this.body = speedLine;
        this.input = tyreInp;
        this.options = customInp;
        this.selector = customRow;
        this.extra = volumes;
    }

    /**
     * The mapping differs from the other constructor: dataBlock goes to extra and dataBuf to head.
     */
    public DialogClickHandler3(ConnectTunePage readScreen, byte[] bEmpty, DataBlock dataBlock, byte[] dataBuf,
            EcuProfile ecuProfile, ViewFactory viewFactory, List sources, q.m_2 selection) {
        this.kind = 1;
        this.target = readScreen;
        this.payload = bEmpty;
        this.extra = dataBlock;
        this.head = dataBuf;
        this.body = ecuProfile;
        this.input = viewFactory;
        this.options = sources;
        this.selector = selection;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                {
                    q.n_2 selected = (q.n_2) this.target;
                    ArrayList factors = (ArrayList) this.payload;
                    TextView ratioTitle = (TextView) this.head;
                    TextView speedLine = (TextView) this.body;
                    EditText tyreInp = (EditText) this.input;
                    EditText customInp = (EditText) this.options;
                    LinearLayout customRow = (LinearLayout) this.selector;
                    ArrayList volumes = (ArrayList) this.extra;
                    // The entry at the clicked index i is read from factors and stored in selected
                    // before updateRatioDisplay runs, so the redraw sees the new choice. An index
                    // outside factors throws.
                    selected.b = ((d.b_2) factors.get(i)).a;
                    MainScreen.updateRatioDisplay(tyreInp, customInp, customRow, ratioTitle, speedLine, factors,
                            volumes, selected);
                    return;
                }
            default:
                {
                    ConnectTunePage readScreen = (ConnectTunePage) this.target;
                    byte[] bEmpty = (byte[]) this.payload;
                    DataBlock ep = (DataBlock) this.extra;
                    byte[] dataBuf = (byte[]) this.head;
                    EcuProfile ecu = (EcuProfile) this.body;
                    ViewFactory sync = (ViewFactory) this.input;
                    List sources = (List) this.options;
                    // The source is picked by the index held in selection, not by the clicked item
                    // i. selection must therefore be a valid index into sources when the button is
                    // pressed.
                    readScreen.showOriginalTuneDialog(bEmpty, ep, dataBuf, ecu, sync, sources,
                            (NamedStamp) sources.get(((q.m_2) this.selector).a));
                    return;
                }
        }
    }
}
