/*
 * Handles a dialog button click by passing the captured MapEditor, list, index and matrix straight
 * to MapEditor.applyMatrix.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import java.util.List;

public final class MatrixConfirmListener implements android.content.DialogInterface.OnClickListener {
        public final MapEditor editor;
                public final List list;
                public final int index;
                public final double[][] values;

                @Override
                public final void onClick(DialogInterface dialogInterface, int n) {
                    MapEditor mapEditor = this.editor;
                    List list = this.list;
                    int index = this.index;
                    double[][] values = this.values;
                    // The button argument n is never checked, so any button wired to this listener
                    // applies the matrix.
                    MapEditor.applyMatrix(mapEditor, list, index, values);
                }

                /**
                 * Stores the array reference as given, so changes the caller makes to the matrix
                 * before the click are what gets applied.
                 */
                public MatrixConfirmListener(MapEditor mapEditor, List list, int n, double[][] matrix) {
                    this.editor = mapEditor;
                    this.list = list;
                    this.index = n;
                    this.values = matrix;
                }
            }
