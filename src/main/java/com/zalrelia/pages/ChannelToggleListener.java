/*
 * Updates a module's checkbox state and redraws its panel. When the box changes, the module's id
 * is added to or removed from the panel's keptShapeKeys set. The seek bar's current progress is
 * then turned into a value with TuningModulesPanel.valueAt, and
 * TuningModulesPanel.refreshKeepShape is called with the views and data captured at construction.
 * All fields are set once; the seek bar holder must be filled before the first change event.
 */
package com.zalrelia.pages;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/* Keeps or drops a module's key when its box is ticked, then redraws at the slider's current position. */
public final class ChannelToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final TuningModulesPanel screen;
    public final ModuleDefinition channel;
    /**
     * Holder whose b field must contain the SeekBar by the time the box changes; it is read on
     * each event, not at construction.
     */
    public final q.n_2 seekBarRef;
    public final ModSlider gauge;
    public final LinearLayout container;
    public final TextView label;
    /**
     * Passed through unchanged to refreshKeepShape; this listener never reads it.
     */
    public final q.n_2 dialogRef;
    public final boolean flag;
    public final DataSource slot;
    public final XdfFile sheet;
    public final String title;
    public final boolean enabled;

    public ChannelToggleListener(TuningModulesPanel tuningModulesPanel, ModuleDefinition moduleDefinition, q.n_2 ref, ModSlider modSlider, LinearLayout linearLayout, TextView textView, q.n_2 ref2, boolean z, DataSource dataSource, XdfFile novaXdf, String str, boolean z2) {
        this.screen = tuningModulesPanel;
        this.channel = moduleDefinition;
        this.seekBarRef = ref;
        this.gauge = modSlider;
        this.container = linearLayout;
        this.label = textView;
        this.dialogRef = ref2;
        this.flag = z;
        this.slot = dataSource;
        this.sheet = novaXdf;
        this.title = str;
        this.enabled = z2;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        TuningModulesPanel tuningModulesPanel = this.screen;
        ModuleDefinition moduleDefinition = this.channel;
        // The set belongs to the panel, so the change is visible to every later refresh. Adding an
        // id twice keeps one entry, and removing an id that is absent does nothing.
        HashSet hashSet = tuningModulesPanel.keptShapeKeys;
        if (z) {
            hashSet.add(moduleDefinition.id);
        } else {
            hashSet.remove(moduleDefinition.id);
        }
        Object bar = this.seekBarRef.b;
        // If the bar was never assigned, this throws UninitializedPropertyAccessException naming
        // "bar"; the throw null after it is never reached.
        if (bar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bar");
            throw null;
        }
        int progress = ((SeekBar) bar).getProgress();
        // The slider position is re-read here, so the redraw keeps the value the user already
        // picked and only the kept-shape choice changes.
        double value = TuningModulesPanel.valueAt(this.gauge, progress);
        TuningModulesPanel.refreshKeepShape(this.container, tuningModulesPanel, moduleDefinition, this.label, this.dialogRef, this.flag, this.slot, this.sheet, this.gauge, this.title, this.enabled, value);
    }
}
