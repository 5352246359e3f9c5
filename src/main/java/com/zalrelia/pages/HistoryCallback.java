package com.zalrelia.pages;

/**
 * Runs after an undo (kind 0) or redo (kind 1) step has been applied: moves the entry from the
 * stack it was taken from onto the other one, so the step can be taken back.
 */
public final class HistoryCallback implements p.a_2 {
    public final MapEditor editor;
    public final EditEntry entry;
    public final int kind;

    public HistoryCallback(MapEditor editor, EditEntry entry, int kind) {
        this.editor = editor;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        e.n_2 from = kind == 0 ? editor.undoStack() : editor.redoStack();
        e.n_2 to = kind == 0 ? editor.redoStack() : editor.undoStack();
        if (!from.isEmpty() && from.last() == entry) {
            from.removeLast();
        }
        to.addLast(entry);
        return d.f_2.c;
    }
}
