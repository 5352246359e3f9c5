package com.zalrelia.pages;

/**
 * One step on the map editor's undo and redo stacks: the tune bytes before and after an edit.
 * Undo copies {@link #before} back into the tune, redo copies {@link #after}.
 */
public final class EditEntry {
    /** Tune bytes as they were before the edit. */
    public final byte[] before;
    /** Tune bytes as they were right after the edit. */
    public final byte[] after;
    /** Short description shown in the status line when the step is undone or redone. */
    public final String label;

    public EditEntry(byte[] before, byte[] after, String label) {
        this.before = before;
        this.after = after;
        this.label = label;
    }
}
