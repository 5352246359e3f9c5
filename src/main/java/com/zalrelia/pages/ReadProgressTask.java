/*
 * Carries one progress update for a tune read to the page's progress bar and status line, run as a
 * Runnable. The two constructors fill the same fields differently. The stage form fixes kind 2,
 * keeps the Ms45Reader$Stage in detail and the suffix in text. The label form keeps the label in
 * text and the suffix in detail. run() casts detail back according to kind, so the kind must match
 * the constructor used.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.core.Ms45Reader$Stage;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

public final class ReadProgressTask implements Runnable {
    /**
     * Scaled by 1000 for the bar and by 100 for the percent text, so 1.0 means finished.
     */
    public final double fraction;

    /**
     * Holds a String suffix for kinds 0 and 1, or an Ms45Reader$Stage for kind 2.
     */
    public final Object detail;

    /**
     * Holds the label for kinds 0 and 1, or the suffix for kind 2.
     */
    public final String text;

    public final int kind;

    public final ConnectTunePage screen;

    public ReadProgressTask(ConnectTunePage readScreen, double fraction, Ms45Reader$Stage stage, String suffix) {
        this.kind = 2;
        this.screen = readScreen;
        this.fraction = fraction;
        this.detail = stage;
        this.text = suffix;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 take the same path; only the default branch reads the label from a stage.
        switch (this.kind) {
            case 0:
                String suffix = (String) this.detail;
                ConnectTunePage readScreen = this.screen;
                ProgressBar progressBar = readScreen.readProgress;
                if (progressBar != null) {
                    // Example: fraction 0.4567 sets progress 456 and prints 45%, since both int
                    // casts truncate.
                    progressBar.setProgress((int) (1000 * this.fraction));
                    TextView textView = readScreen.readStatus;
                    if (textView != null) {
                        // The text is label, ellipsis, percent and suffix; for example, label
                        // "Reading" with suffix " (2/3)" at 0.5 gives "Reading… 50% (2/3)".
                        ViewFactory.setStatus(textView, this.text + "… " + ((int) (this.fraction * 100)) + '%' + suffix, Tone.BUSY);
                        return;
                    } else {
                        // Throws UninitializedPropertyAccessException naming the property, so a
                        // missing view fails loudly instead of being skipped.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                        throw null;
                    }
                } else {
                    // The bar is checked first, so when both views are missing the error names
                    // readBar.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readBar");
                    throw null;
                }
            case 1:
                String suffix2 = (String) this.detail;
                ConnectTunePage readScreen2 = this.screen;
                ProgressBar progressBar2 = readScreen2.readProgress;
                if (progressBar2 != null) {
                    progressBar2.setProgress((int) (1000 * this.fraction));
                    TextView textView2 = readScreen2.readStatus;
                    if (textView2 != null) {
                        ViewFactory.setStatus(textView2, this.text + "… " + ((int) (this.fraction * 100)) + '%' + suffix2, Tone.BUSY);
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                        throw null;
                    }
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readBar");
                    throw null;
                }
            default:
                String suffix3 = this.text;
                ConnectTunePage readScreen3 = this.screen;
                ProgressBar progressBar3 = readScreen3.readProgress;
                if (progressBar3 != null) {
                    progressBar3.setProgress((int) (1000 * this.fraction));
                    TextView textView3 = readScreen3.readStatus;
                    if (textView3 != null) {
                        // The label is fetched from the stage at run time, and text supplies the
                        // suffix in this branch.
                        ViewFactory.setStatus(textView3, ((Ms45Reader$Stage) this.detail).getLabel() + "… " + ((int) (this.fraction * 100)) + '%' + suffix3, Tone.BUSY);
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                        throw null;
                    }
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readBar");
                    throw null;
                }
        }
    }

    public ReadProgressTask(ConnectTunePage readScreen, double fraction, String label, String suffix, int kind) {
        this.kind = kind;
        this.screen = readScreen;
        this.fraction = fraction;
        this.text = label;
        this.detail = suffix;
    }
}
