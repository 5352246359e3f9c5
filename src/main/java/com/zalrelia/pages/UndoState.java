package com.zalrelia.pages;

import java.util.List;

/**
 * Snapshot of the graph page's view for undo: the channels shown and pinned, the marks and
 * whether the traces are stacked. The lists are copies, so later edits do not change a snapshot.
 */
public final class UndoState {
    /** Names of the channels shown, in order. */
    public final List shown;
    /** Names of the pinned channels, in order. */
    public final List pinned;
    /** The marks on the time axis. */
    public final List marks;
    /** Traces drawn stacked (one lane each) rather than overlaid. */
    public final boolean stacked;

    /** The same list as {@link #shown}, under the name undo restores it from. */
    public final List shownNames;
    /** The same list as {@link #pinned}, under the name undo restores it from. */
    public final List pinnedNames;

    public UndoState(List shown, List pinned, List marks, boolean stacked) {
        this.shown = shown;
        this.pinned = pinned;
        this.marks = marks;
        this.stacked = stacked;
        this.shownNames = shown;
        this.pinnedNames = pinned;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UndoState)) {
            return false;
        }
        UndoState that = (UndoState) other;
        return shown.equals(that.shown) && pinned.equals(that.pinned) && marks.equals(that.marks)
                && stacked == that.stacked;
    }

    @Override
    public int hashCode() {
        return ((shown.hashCode() * 31 + pinned.hashCode()) * 31 + marks.hashCode()) * 31 + Boolean.hashCode(stacked);
    }

    @Override
    public String toString() {
        return "UndoState(shown=" + shown + ", pinned=" + pinned + ", marks=" + marks + ", stacked=" + stacked + ")";
    }
}
