/*
 * Handles the confirm button of a typed-value dialog for a tuning slider. It parses the entered
 * text, rejects values outside the slider range with a message, and snaps the value to a step
 * index. It then either pushes the new index through TuningModulesPanel.showConfirmDialog or only
 * redraws the slider view through updateSliderView. All of the panel state that those two static
 * helpers need is captured in the constructor.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

import java.util.Iterator;
import java.util.List;

public final class RangeInputListener implements android.content.DialogInterface.OnClickListener {
        public final TuningModulesPanel panel;
                /**
                 * Displayed values equal the slider value plus this offset. min, max and step are
                 * all relative to it.
                 */
                public final double offset;
                public final ModSlider slider;
                public final ModuleDefinition module;
                public final String unit;
                public final List presets;
                public final q.n_2 barRef;
                public final TextView valueText;
                public final String label;
                public final boolean compact;
                public final boolean wholeNumbers;
                public final LinearLayout container;
                public final TextView summaryText;
                public final q.n_2 headerRef;
                public final q.n_2 footerRef;
                public final EditText editText;
                /**
                 * Upper bound for the slider index. It is passed to n.o.f with 0 as the lower
                 * bound.
                 */
                public final int maxIndex;
                public final q.m_2 selection;
                public final int decimals;
                public final Double stockValue;
                public final boolean signed;
                public final boolean linked;
                public final DataSource source;
                public final XdfFile xdfFile;
                public final q.j_2 dirtyFlag;
                public final boolean applyNow;

                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The raw text goes through w.o.y with ',' and '.' and then through w.m_2.q. A
                    // null result ends the click silently, with nothing changed and no message
                    // shown.
                    Double parsed = w.m_2.q(w.o.y(this.editText.getText().toString(), ',', '.'));
                    if (parsed != null) {
                        double input = (double) parsed;
                        double offset = this.offset;
                        // Bounds are checked in slider space. With offset 10, min 0, max 20 and a
                        // typed 35, relative is 25, which is over max, and the message shows the
                        // range as 10 to 30.
                        double relative = input - offset;
                        ModSlider slider = this.slider;
                        double min = slider.min;
                        double max = slider.max;
                        double step = slider.step;
                        TuningModulesPanel panel = this.panel;
                        ModuleDefinition module = this.module;
                        String unit = this.unit;
                        boolean wholeNumbers = this.wholeNumbers;
                        if (relative < min || relative > max) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(String.valueOf(module.title));
                            stringBuilder.append(" can be ");
                            stringBuilder.append(TuningModulesPanel.formatValue(wholeNumbers, min + offset, step));
                            stringBuilder.append(" to ");
                            stringBuilder.append(TuningModulesPanel.formatValue(wholeNumbers, max + offset, step));
                            stringBuilder.append(" ");
                            stringBuilder.append(unit);
                            stringBuilder.append(".");
                            // An out-of-range entry only shows this message and returns, leaving
                            // the seek bar and all shown values untouched.
                            panel.activity.showMessage("Out of range", stringBuilder.toString());
                            return;
                        }

                        // The quotient (relative - min) / step, for example (3.2 - 0) / 0.5 = 6.4,
                        // is passed to n.o.l, and the result is passed to n.o.f with bounds 0 and
                        // maxIndex to give the seek bar index.
                        int index = n.o.f(n.o.l((relative - min) / step), 0, this.maxIndex);
                        // The presets below are compared against the value at the chosen index,
                        // not the raw typed number.
                        double snapped = TuningModulesPanel.valueAt(slider, index);
                        // True only when every preset already sits within half a step of the new value.
                        boolean allMatch;
                        // An empty preset list counts as no match, so the confirm path below runs.
                        if (this.presets.isEmpty()) {
                            allMatch = false;
                        } else {
                            allMatch = true;
                            Iterator iterator = this.presets.iterator();
                            // The loop stops at the first preset that is half a step or more away.
                            // With step 1, preset 4.6 and snapped 4, the gap of 0.6 is not under
                            // 0.5, so allMatch becomes false.
                            while (allMatch && iterator.hasNext()) {
                                // Each preset must be a Number. Any other element type makes this
                                // cast throw.
                                if (!(Math.abs(((Number) iterator.next()).doubleValue() - snapped) < step / 2.0)) {
                                    allMatch = false;
                                }
                            }
                        }
                        // On a mismatch, the seek bar is moved to index before showConfirmDialog
                        // receives that index and true. When every preset already matches, only
                        // updateSliderView runs.
                        if (!allMatch) {
                            ((SeekBar) this.barRef.b).setProgress(index);
                            TuningModulesPanel.showConfirmDialog(this.dirtyFlag, this.selection, panel, module, this.source, this.xdfFile, this.applyNow, unit, this.barRef, this.valueText, this.decimals, this.signed, this.stockValue, this.label, this.compact, this.linked, offset, slider, wholeNumbers, this.container, this.summaryText, this.headerRef, this.footerRef, index, true);
                        } else {
                            TuningModulesPanel.updateSliderView(this.barRef, this.selection, this.valueText, this.decimals, this.signed, this.stockValue, this.label, unit, this.compact, this.linked, offset, slider, wholeNumbers, module, this.source, this.xdfFile);
                        }

                    }
                }

                /**
                 * Captures every value that onClick and the two panel helpers need. All fields are
                 * final, so they keep these values for the listener's lifetime.
                 */
                public RangeInputListener(EditText editText, double offset, ModSlider slider, TuningModulesPanel panel, ModuleDefinition module, String unit, int maxIndex, List presets, q.n_2 barRef, boolean wholeNumbers, q.m_2 selection, TextView valueText, int decimals, boolean signed, Double stockValue, String label, boolean compact, boolean linked, DataSource source, XdfFile xdfFile, q.j_2 dirtyFlag, boolean applyNow, LinearLayout container, TextView summaryText, q.n_2 headerRef, q.n_2 footerRef) {
                    this.editText = editText;
                    this.offset = offset;
                    this.slider = slider;
                    this.panel = panel;
                    this.module = module;
                    this.unit = unit;
                    this.maxIndex = maxIndex;
                    this.presets = presets;
                    this.barRef = barRef;
                    this.wholeNumbers = wholeNumbers;
                    this.selection = selection;
                    this.valueText = valueText;
                    this.decimals = decimals;
                    this.signed = signed;
                    this.stockValue = stockValue;
                    this.label = label;
                    this.compact = compact;
                    this.linked = linked;
                    this.source = source;
                    this.xdfFile = xdfFile;
                    this.dirtyFlag = dirtyFlag;
                    this.applyNow = applyNow;
                    this.container = container;
                    this.summaryText = summaryText;
                    this.headerRef = headerRef;
                    this.footerRef = footerRef;
                }
            }
