/*
 * Pairs a required UndoState snapshot with a description of the change; a null snapshot fails in
 * the constructor.
 */
package com.zalrelia.pages;

public final class StateChange {
    public final UndoState before;
    public final String description;

    public StateChange(UndoState undoState, String description) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(undoState, "before");
        this.before = undoState;
        this.description = description;
    }
}
