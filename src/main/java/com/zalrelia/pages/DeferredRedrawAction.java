/*
 * Captures every argument of one TuningModulesPanel.showEntryDialog call when it is built, and
 * replays that call each time a() runs. The arguments are passed back in the same order every
 * time. The object does no work of its own: it only stores the values and hands them back, so the
 * dialog call waits until something invokes a().
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Calls {@code TuningModulesPanel.showEntryDialog} with the captured arguments. */
public final class DeferredRedrawAction implements p.a_2 {
    public final boolean active;
    public final q.j_2 cancelFlag;
    public final Double defaultDown;
    public final boolean defaultDownUs;
    public final q.n_2 dialogState;
    public final boolean enabled;
    public final q.n_2 firstHolder;
    public final LinearLayout form;
    public final int limit;
    public final String note;
    public final TuningModulesPanel owner;
    public final int reached;
    public final boolean readOnly;
    public final com.zalrelia.core.ModuleDefinition session;
    public final q.n_2 secondHolder;
    public final q.m_2 selection;
    public final TextView selectionDetail;
    public final String selectionHex;
    public final boolean show;
    /**
     * Typed Object although the constructor only ever stores a List here; a() casts it back to
     * List before passing it on.
     */
    public final Object source;
    public final double target;
    public final com.zalrelia.core.ModSlider modSlider;
    public final TextView title;
    public final com.zalrelia.core.DataSource values;
    public final String xdf;
    public final com.zalrelia.core.XdfFile xdfDoc;

    /**
     * Each parameter is stored one to one in a field. The parameter order differs from the field
     * declaration order, so match parameters by the assignments below, not by their place in the
     * field list.
     */
    public DeferredRedrawAction(q.j_2 booleanHolder, TuningModulesPanel tuningModulesPanel, String str, com.zalrelia.core.ModSlider modSlider, q.n_2 ref, com.zalrelia.core.ModuleDefinition moduleDefinition, double d, boolean z, String str2, int i, List list, q.m_2 selectionHolder, TextView textView, int i2, boolean z2, Double d2, String str3, boolean z3, boolean z4, com.zalrelia.core.DataSource dataSource, com.zalrelia.core.XdfFile xdfFile, boolean z5, LinearLayout linearLayout, TextView textView2, q.n_2 ref2, q.n_2 ref3) {
        this.cancelFlag = booleanHolder;
        this.owner = tuningModulesPanel;
        this.selectionHex = str;
        this.modSlider = modSlider;
        this.dialogState = ref;
        this.session = moduleDefinition;
        this.target = d;
        this.defaultDownUs = z;
        this.note = str2;
        this.reached = i;
        this.source = list;
        this.selection = selectionHolder;
        this.selectionDetail = textView;
        this.limit = i2;
        this.active = z2;
        this.defaultDown = d2;
        this.xdf = str3;
        this.show = z3;
        this.readOnly = z4;
        this.values = dataSource;
        this.xdfDoc = xdfFile;
        this.enabled = z5;
        this.form = linearLayout;
        this.title = textView2;
        this.firstHolder = ref2;
        this.secondHolder = ref3;
    }

    @Override
    public final Object a() {
        q.n_2 ref = this.firstHolder;
        q.n_2 ref2 = this.secondHolder;
        TuningModulesPanel.showEntryDialog(this.cancelFlag, this.owner, this.selectionHex, this.modSlider, this.dialogState, this.session, this.target, this.defaultDownUs, this.note, this.reached, (List) this.source, this.selection, this.selectionDetail, this.limit, this.active, this.defaultDown, this.xdf, this.show, this.readOnly, this.values, this.xdfDoc, this.enabled, this.form, this.title, ref, ref2);
        return kotlin.Unit.INSTANCE;
    }
}
