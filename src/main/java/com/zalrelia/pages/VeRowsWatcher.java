/*
 * Keeps a low and a high bound for the VE row scope in sync with two text inputs. After any edit
 * it re-reads both inputs, saves both bounds to the activity preferences, and recomputes the row
 * scope through MapEditor.updateRowScope when the scope in effect is ROWS.
 */
package com.zalrelia.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.core.Ds2Logger$Mode;

import java.util.List;

import refs.DoubleHolder;
import refs.Ref;
import refs.SelectionHolder;
import text.Numbers;

public final class VeRowsWatcher implements TextWatcher {
    public final EditText obj;
    public final EditText hiInput;
    public final MapEditor scopeRef;
    public final DoubleHolder rowsLo;
    public final DoubleHolder scope;
    public final Ref set;
    public final List entries;
    public final Ref tileView;
    public final boolean activity;
    public final Ds2Logger$Mode mode;
    public final Ref pendingRef;
    public final SelectionHolder selection;
    public final int rowCount;
    public final int callback;
    public final String label;
    public final TextView view;

    public VeRowsWatcher(EditText editText, EditText editText2, MapEditor mapEditor, DoubleHolder d, DoubleHolder d2, Ref ref, List list, Ref ref2, boolean z, Ds2Logger$Mode ds2Logger$Mode, Ref ref3, SelectionHolder selectionHolder, int i, int i2, String str, TextView textView) {
        this.obj = editText;
        this.hiInput = editText2;
        this.scopeRef = mapEditor;
        this.rowsLo = d;
        this.scope = d2;
        this.set = ref;
        this.entries = list;
        this.tileView = ref2;
        this.activity = z;
        this.mode = ds2Logger$Mode;
        this.pendingRef = ref3;
        this.selection = selectionHolder;
        this.rowCount = i;
        this.callback = i2;
        this.label = str;
        this.view = textView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Commas become dots so "1,5" parses as 1.5; text that fails to parse leaves the previous
        // bound in place rather than clearing it.
        Number doubleOrNull = Numbers.toDoubleOrNull(this.obj.getText().toString().replace(',', '.'));
        DoubleHolder doubleHolder = this.rowsLo;
        if (doubleOrNull != null) {
            doubleHolder.value = doubleOrNull.doubleValue();
        }
        // Both inputs are read on every change, whichever one was edited.
        Number doubleOrNull2 = Numbers.toDoubleOrNull(this.hiInput.getText().toString().replace(',', '.'));
        DoubleHolder doubleHolder2 = this.scope;
        if (doubleOrNull2 != null) {
            doubleHolder2.value = doubleOrNull2.doubleValue();
        }
        MapEditor mapEditor = this.scopeRef;
        // Both bounds are saved even if one input did not parse, storing the value kept from
        // before; apply() writes in the background.
        mapEditor.activity.prefs().edit().putString("veRowsLo", String.valueOf(doubleHolder.value)).putString("veRowsHi", String.valueOf(doubleHolder2.value)).apply();
        Ref scopeHolder = this.set;
        // With any other scope the bounds are still stored and saved, but no recomputation
        // happens.
        if (scopeHolder.element == MapEditor$VeScope.ROWS) {
            MapEditor.updateRowScope(mapEditor, this.entries, this.tileView, this.activity, this.mode, this.pendingRef, this.selection, this.rowCount, this.callback, scopeHolder, this.label, doubleHolder, doubleHolder2, this.view);
        }
    }

    /**
     * Only the final text matters, so the before and during hooks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
