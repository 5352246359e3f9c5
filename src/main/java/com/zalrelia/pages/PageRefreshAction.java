/*
 * When invoked, puts the captured scope into the shared scope reference and then runs two
 * MapEditor steps with the stored context: binding the cell fields, then refreshing the preview.
 * The Ref and holder fields are mutable containers shared with those calls, not plain values.
 * Setting scopeRef first means both steps receive the new scope through the same holder. The other
 * fields pass straight through unchanged.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import com.zalrelia.core.Ds2Logger$Mode;

import com.zalrelia.ui.TextFitLinearLayout;

import java.util.List;

public final class PageRefreshAction implements selectedCategory.Action {
    /**
     * Shared holder: invoke overwrites its value with scope each time, so anything else holding
     * this Ref sees the new scope too.
     */
    public final runtime.Ref scopeRef;
    public final MapEditor$VeScope scope;
    public final TextFitLinearLayout layout;
    public final TextFitLinearLayout layout2;
    public final MapEditor editor;
    public final List items;
    public final runtime.Ref listRef;
    public final boolean flag;
    public final Ds2Logger$Mode mode;
    public final runtime.Ref selectionRef;
    /**
     * Passed as holders rather than values, so both MapEditor calls read the same position and
     * values.
     */
    public final refs.IntHolder positionRef;
    public final int offset;
    public final int length;
    public final String label;
    public final refs.DoubleHolder valueRef;
    public final refs.DoubleHolder valueRef2;
    public final TextView textView;
    public final boolean layoutFlag;

    public PageRefreshAction(runtime.Ref scopeRef, MapEditor$VeScope scope, TextFitLinearLayout layout, TextFitLinearLayout layout2, MapEditor editor, List items, runtime.Ref listRef, boolean flag, Ds2Logger$Mode mode, runtime.Ref selectionRef, refs.IntHolder positionRef, int offset, int length, String label, refs.DoubleHolder valueRef, refs.DoubleHolder valueRef2, TextView textView, boolean layoutFlag) {
        this.scopeRef = scopeRef;
        this.scope = scope;
        this.layout = layout;
        this.layout2 = layout2;
        this.editor = editor;
        this.items = items;
        this.listRef = listRef;
        this.flag = flag;
        this.mode = mode;
        this.selectionRef = selectionRef;
        this.positionRef = positionRef;
        this.offset = offset;
        this.length = length;
        this.label = label;
        this.valueRef = valueRef;
        this.valueRef2 = valueRef2;
        this.textView = textView;
        this.layoutFlag = layoutFlag;
    }

    @Override
    public final Object invoke() {
        // Must come first; both calls below take scopeRef and would otherwise see whatever scope
        // it held before.
        this.scopeRef.value = this.scope;
        MapEditor.bindCellFields(this.layout, this.layout2, this.scopeRef, this.layoutFlag, this.editor, this.label, this.items, this.listRef, this.flag, this.mode, this.selectionRef, this.positionRef, this.offset, this.length, this.valueRef, this.valueRef2, this.textView);
        // Runs after binding and gets the same holders, including scopeRef now set to scope.
        MapEditor.refreshPreview(this.editor, this.items, this.listRef, this.flag, this.mode, this.selectionRef, this.positionRef, this.offset, this.length, this.scopeRef, this.label, this.valueRef, this.valueRef2, this.textView);
        // Unit fits the Action contract; the return value carries no data.
        return kotlin.Unit.INSTANCE;
    }
}
