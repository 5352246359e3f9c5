/*
 * Two unrelated no-argument callbacks share this class, and each constructor fixes caseIndex and
 * fills the generic fields its own way. Case 0 hands every stored value to a FlashStartRunnable on
 * the FlashPage activity's UI thread. The other branch reads min and max from two EditTexts. Only
 * when both parse to finite numbers and max is above min does it write them, with the chosen unit,
 * into SkinSettings, reapply the gauge's skin and rebuild the gauge editor. Otherwise it shows a
 * toast and changes nothing.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeSpec;

public final class RangeDialogTask implements p.a_2 {
    public final int caseIndex;
    public final Object host;
    public final KeyEvent.Callback target;
    /**
     * In case 0 this is firstRef. In the other case it is the ref passed through to
     * buildGaugeEditor.
     */
    public final q.n_2 resultRef;
    public final Object resultRef2;
    public final Object flagRef;
    public final Object ref3;
    public final Object ref4;
    public final Object linkRef;
    public final Object linkRef2;
    public final Object mode;
    public final String text;

    public RangeDialogTask(AlertDialog dialog, Ds2Flasher$Mode flashMode, TuneData2 definition, TuneData2 otherDefinition, FlashPage flashPage, String text, q.j_2 flag, q.n_2 firstRef, q.n_2 secondRef, q.n_2 thirdRef, q.n_2 fourthRef) {
        this.caseIndex = 0;
        this.host = flashPage;
        this.target = dialog;
        this.resultRef = firstRef;
        this.resultRef2 = secondRef;
        this.flagRef = flag;
        this.ref3 = thirdRef;
        this.linkRef = definition;
        this.linkRef2 = otherDefinition;
        this.mode = flashMode;
        this.text = text;
        this.ref4 = fourthRef;
    }

    public RangeDialogTask(EditText minInput, EditText maxInput, MainScreen page, SkinSettings range, GaugeSpec unitChoice, Skin gauge, LinearLayout row, DynoHelper appSession, q.n_2 ref, String text, ClusterView style) {
        this.caseIndex = 1;
        this.host = minInput;
        this.target = maxInput;
        this.resultRef2 = page;
        this.ref3 = range;
        this.ref4 = unitChoice;
        this.flagRef = gauge;
        this.linkRef = row;
        this.linkRef2 = appSession;
        this.resultRef = ref;
        this.text = text;
        this.mode = style;
    }

    @Override
    public final Object a() {
        switch (this.caseIndex) {
            case 0: {
                FlashPage flashPage = (FlashPage) this.host;
                // runOnUiThread runs the runnable at once when a() is already on the UI thread,
                // and otherwise posts it there.
                flashPage.activity.runOnUiThread(new FlashStartRunnable((AlertDialog) this.target, (Ds2Flasher$Mode) this.mode, (TuneData2) this.linkRef, (TuneData2) this.linkRef2, flashPage, this.text, (q.j_2) this.flagRef, this.resultRef, (q.n_2) this.resultRef2, (q.n_2) this.ref3, (q.n_2) this.ref4));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                MainScreen page = (MainScreen) this.resultRef2;
                Double min = w.m_2.q(w.o.y(((EditText) this.host).getText().toString(), ',', '.'));
                // NaN and infinity do not count as numbers
                if (min == null || !(Math.abs(min.doubleValue()) <= Double.MAX_VALUE)) {
                    // A value that does not parse, or is NaN or infinite, is treated as missing.
                    min = null;
                }
                Double max = w.m_2.q(w.o.y(((EditText) this.target).getText().toString(), ',', '.'));
                if (max == null || !(Math.abs(max.doubleValue()) <= Double.MAX_VALUE)) {
                    max = null;
                }
                // Equal values fail too. For example, min 10 and max 10 show the toast, just like
                // a missing or unreadable box.
                if (min != null && max != null && !(max <= min)) {
                    SkinSettings range = (SkinSettings) this.ref3;
                    // The range and the unit label are updated before applySkin and
                    // buildGaugeEditor run.
                    range.lo = min;
                    range.hi = max;
                    range.label = ((GaugeSpec) this.ref4).unit;
                    page.applySkin((Skin) this.flagRef, null);
                    // The editor row is rebuilt with the same ref, text and style it was built
                    // with, plus the updated gauge.
                    MainScreen.buildGaugeEditor((LinearLayout) this.linkRef, page, (DynoHelper) this.linkRef2, this.resultRef, this.text, (ClusterView) this.mode, (Skin) this.flagRef);
                } else {
                    // The same message appears for an empty or non-numeric box, not only for a
                    // reversed range. Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(page.activity, "Max has to be bigger than min", 0).show();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
