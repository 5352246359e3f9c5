package com.zalrelia.pages;

/**
 * Pastes copied cells into the map values, the copy's first cell at the selection's first row and
 * column; cells that would fall outside the map are left out.
 */
public final class MatrixCopier implements p.l_2 {
    public final double[][] copied;
    public final MapEditor editor;

    public MatrixCopier(double[][] copied, MapEditor editor) {
        this.copied = copied;
        this.editor = editor;
    }

    @Override
    public final Object b(Object obj) {
        double[][] m = (double[][]) obj;
        int rowStart = editor.selectionRows().first;
        int colStart = editor.selectionCols().first;
        for (int r = 0; r < copied.length; r++) {
            int row = rowStart + r;
            if (row < 0 || row >= m.length) {
                continue;
            }
            double[] cells = copied[r];
            for (int c = 0; c < cells.length; c++) {
                int col = colStart + c;
                if (col >= 0 && col < m[row].length) {
                    m[row][col] = cells[c];
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
