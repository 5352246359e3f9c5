package com.zalrelia.pages;

import com.zalrelia.core.DynoCar;
import com.zalrelia.core.Mod;

import java.util.List;

/**
 * Picker callback for the dyno car dialog. Mode 0 adds the picked mod to the car, or opens the
 * custom mod editor for an index past the end of the list; mode 1 stores the picked value on the car.
 */
public final class OptionSelector implements p.l_2 {
    public final int mode;
    public final DynoCarDialog editor;
    public final List options;

    /**
     * Argument order picks the mode. (editor, options) gives mode 1, and (options, editor) gives
     * mode 0.
     */
    public OptionSelector(DynoCarDialog editor, List options) {
        this.mode = 1; this.editor = editor; this.options = options;
    }

    public OptionSelector(List options, DynoCarDialog editor) {
        this.mode = 0; this.options = options; this.editor = editor;
    }

    @Override public final Object b(Object value) {
        int index = (Integer) value;
        if (mode == 0) {
            // An index at or past the end opens the editor with a blank CUSTOM mod at 0.0 instead
            // of adding one.
            if (index < options.size()) {
                DynoCar car = editor.car;
                editor.car = DynoCar.copy(car, null, null, null, false, null, false, 0.0, null,
                    e.q_2.T0(car.mods, options.get(index)), null, 1791);
                return kotlin.Unit.INSTANCE;
            }
            editor.showModDialog(-1, new Mod(0.0, "CUSTOM", ""));
            return kotlin.Unit.INSTANCE;
        } else {
            // Mode 1 options must be Integers, or the cast fails.
            editor.car = DynoCar.copy(editor.car, null, (Integer) options.get(index),
                null, false, null, false, 0.0, null, null, null, 2045);
            return kotlin.Unit.INSTANCE;
        }
    }
}
