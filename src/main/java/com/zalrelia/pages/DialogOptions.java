/*
 * Holds the settings of a titled selection dialog, decoding a bit mask into the dismissible flag
 * and into whether the icon function is kept.
 */
package com.zalrelia.pages;

public final class DialogOptions {
    public final boolean dismissible;
    public final p.p_2 icon;
    public final p.l_2 onSelected;
    public final String title;
    public final String unknownText;

    /**
     * Bit 8 of i clears dismissible and bit 16 drops function2 to null. For i = 24 both apply; for
     * i = 0 the dialog is dismissible and keeps its icon. title and str must be non-null or the
     * checks throw.
     */
    public DialogOptions(String title, p.l_2 onSelected, String str, p.p_2 function2, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "unknown");
        boolean dismissible = (i & 8) == 0;
        function2 = (i & 16) != 0 ? null : function2;
        this.title = title;
        this.onSelected = onSelected;
        this.unknownText = str;
        this.dismissible = dismissible;
        this.icon = function2;
    }
}
