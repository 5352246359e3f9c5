package com.zalrelia.pages;

/**
 * The confirmed "Reset": puts the cells back to the original file, the whole map when wholeMap
 * is set, otherwise only the selected cells (through the normal edit path, so Undo works).
 */
public final class ResetTask implements p.a_2 {
    public final MapEditor editor;
    public final boolean wholeMap;
    public final int kind;

    public ResetTask(MapEditor editor, boolean wholeMap, int kind) {
        this.editor = editor;
        this.wholeMap = wholeMap;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        MapEditor editor = this.editor;
        if (wholeMap) {
            editor.refreshDisplay(false);
            return kotlin.Unit.INSTANCE;
        }
        double[][] original = editor.originalRows;
        ranges.IndexRange rows = editor.selectionRows();
        ranges.IndexRange cols = editor.selectionCols();
        editor.runAction((p.l_2) obj -> {
            double[][] m = (double[][]) obj;
            for (int row = rows.first; row <= rows.last && row < m.length && row < original.length; row++) {
                for (int col = cols.first; col <= cols.last && col < m[row].length && col < original[row].length; col++) {
                    m[row][col] = original[row][col];
                }
            }
            return kotlin.Unit.INSTANCE;
        });
        return kotlin.Unit.INSTANCE;
    }
}
