package com.zalrelia.pages;

/**
 * A reset step of the map editor, run through MapEditor.applyEdit. Kind 1 ("Keep axes") puts only
 * the cells back to the original file.
 */
public final class MapEditorStep implements p.a_2 {
    public final int kind;
    public final MapEditor editor;

    public MapEditorStep(MapEditor editor, int kind) {
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public final Object a() {
        this.editor.refreshDisplay(false);
        return kotlin.Unit.INSTANCE;
    }
}
