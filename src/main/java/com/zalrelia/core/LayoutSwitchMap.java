/*
 * Gives each TuneFile.Layout constant a case number from 1 to 3 by ordinal, for switches over a
 * tune file's layout.
 */
package com.zalrelia.core;

public abstract /* synthetic */ class LayoutSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$zalrelia$core$TuneFile$Layout;

    static {
        // A constant missing at run time is skipped through the caught NoSuchFieldError, leaving
        // its slot 0.
        int[] iArr = new int[TuneFile.Layout.values().length];
        try {
            iArr[TuneFile.Layout.FULL_512K.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[TuneFile.Layout.PARTIAL_64K.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr[TuneFile.Layout.PARTIAL_32K.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        $SwitchMap$com$zalrelia$core$TuneFile$Layout = iArr;
    }
}
