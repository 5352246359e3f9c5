/*
 * Function0 that moves one edit entry between the map editor's undo and redo stacks: mode 0 undoes
 * and any other mode redoes.
 */
package com.zalrelia.pages;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ListMover implements Function0 {
    public final int mode;
    public final MapEditor queue;
    public final EditEntry item;

    public ListMover(MapEditor queue, EditEntry item, int mode) {
        this.mode = mode;
        this.queue = queue;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                {
                    MapEditor editor = this.queue;
                    // The tail is removed without checking it against item, so item must be the
                    // entry on top of the source stack for the two stacks to stay consistent.
                    editor.undoStack().removeLast();
                    editor.redoStack().addLast(item);
                    break;
                }
            default:
                {
                    MapEditor editor = this.queue;
                    editor.redoStack().removeLast();
                    editor.undoStack().addLast(item);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
