/*
 * Handles one module's keep-shape switch inside a confirm dialog. A toggle adds or removes the
 * module id in the panel's keptShapeKeys set, mirrors the state onto a second switch, and redraws
 * the keep-shape section. It then rebuilds the dialog message and relabels the positive button.
 * Most fields are context passed straight through to TuningModulesPanel helpers, so the two helper
 * calls must get the same values.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class PageSetCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TuningModulesPanel channelSwitch;
    public final com.zalrelia.core.ModuleDefinition module;
    public final q.n_2 switchRef;
    public final double value;
    public final AlertDialog dialog;
    public final LinearLayout sectionLayout;
    public final TextView statusText;
    public final q.n_2 previewRef;
    public final boolean keepShape;
    public final com.zalrelia.core.DataSource dataSource;
    public final com.zalrelia.core.XdfFile xdfFile;
    public final com.zalrelia.core.ModSlider slider;
    public final String label;
    public final boolean detailFlag;
    public final String note;
    public final boolean danger;
    public final Object replaced;
    public final String replacedLabel;
    public final double extraValue;
    public final q.m_2 countRef;
    public final int count;
    public final boolean countFlag;
    public final Double optionalValue;
    public final boolean valueFlag;
    public final boolean warnFlag;

    public PageSetCheckListener(TuningModulesPanel channelSwitch, com.zalrelia.core.ModuleDefinition moduleDefinition, q.n_2 switchRef, double value, AlertDialog alertDialog, LinearLayout linearLayout, TextView textView, q.n_2 previewRef, boolean keepShape, com.zalrelia.core.DataSource dataSource, com.zalrelia.core.XdfFile xdfFile, com.zalrelia.core.ModSlider slider, String label, boolean detailFlag, String note, boolean danger, List replaced, String replacedLabel, double extraValue, q.m_2 countRef, int count, boolean countFlag, Double optionalValue, boolean valueFlag, boolean warnFlag) {
        this.channelSwitch = channelSwitch;
        this.module = moduleDefinition;
        this.switchRef = switchRef;
        this.value = value;
        this.dialog = alertDialog;
        this.sectionLayout = linearLayout;
        this.statusText = textView;
        this.previewRef = previewRef;
        this.keepShape = keepShape;
        this.dataSource = dataSource;
        this.xdfFile = xdfFile;
        this.slider = slider;
        this.label = label;
        this.detailFlag = detailFlag;
        this.note = note;
        this.danger = danger;
        this.replaced = replaced;
        this.replacedLabel = replacedLabel;
        this.extraValue = extraValue;
        this.countRef = countRef;
        this.count = count;
        this.countFlag = countFlag;
        this.optionalValue = optionalValue;
        this.valueFlag = valueFlag;
        this.warnFlag = warnFlag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean on) {
        // The set belongs to the panel, so the choice lasts beyond this dialog; adding an id
        // already there or removing one that is absent changes nothing.
        HashSet selectedIds = this.channelSwitch.keptShapeKeys;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        if (on) {
            selectedIds.add(this.module.id);
        } else {
            selectedIds.remove(this.module.id);
        }
        // The mirrored switch may not exist yet, hence the null check; setChecked only notifies
        // listeners when the state really changes, so mirroring a switch that already matches
        // causes no further callback.
        Switch ref = (Switch) this.switchRef.b;
        if (ref != null) {
            ref.setChecked(on);
        }
        // Runs after the set is updated, so helpers that are passed the panel see the new choice.
        TuningModulesPanel.refreshKeepShape(this.sectionLayout, this.channelSwitch, this.module, this.statusText, this.previewRef, this.keepShape, this.dataSource, this.xdfFile, this.slider, this.label, this.detailFlag, this.value);
        // The replaced field is stored as Object but was given as a List in the constructor, so
        // the cast holds.
        String newMsg = TuningModulesPanel.buildConfirmMessage(this.module, this.value, this.label, this.slider, this.note, this.danger, (List) this.replaced, this.replacedLabel, this.extraValue, this.detailFlag, this.countRef, this.count, this.countFlag, this.optionalValue, this.valueFlag, this.warnFlag, this.dataSource, this.xdfFile, this.keepShape, this.channelSwitch);
        this.dialog.setMessage(newMsg);
        // -1 is the positive button; getButton returns null until the dialog has been created,
        // which the null check covers.
        TextView btn = this.dialog.getButton(-1);
        if (btn != null) {
            String str;
            // Label order: danger always wins; otherwise "Replace and set" when isKeepingShape is
            // false and there is a non-empty replaced list or a replaced label; otherwise "Set".
            // Example: no danger, isKeepingShape false, empty list, replacedLabel "Stock" gives
            // "Replace and set".
            if (this.danger) {
                str = this.slider.dangerButton;
            }
            else if (!TuningModulesPanel.isKeepingShape(this.keepShape, this.channelSwitch, this.module) && (!((Collection) this.replaced).isEmpty() || this.replacedLabel != null)) {
                str = "Replace and set";
            }
            else {
                str = "Set";
            }
            btn.setText(str);
        }
    }
}
