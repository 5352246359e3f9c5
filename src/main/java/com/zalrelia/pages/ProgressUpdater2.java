/*
 * Runnable that writes one flashing progress snapshot into the stage label, the progress bar and
 * the percent text, so it must run on the UI thread. flasherType 0 casts stage to an Ms45Flasher
 * stage and any other value to an Mss54Flasher$Stage, so a mismatched pairing throws
 * ClassCastException in run. The label text is the stage's own label, followed by byte counts when
 * total is above zero.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.core.Ms45Flasher;
import com.zalrelia.core.Mss54Flasher$Stage;

import app.tasks.TextHelper;

public final class ProgressUpdater2 implements Runnable {
    public final int flasherType;
    public final TextView stageView;
    public final Enum stage;
    public final int total;
    public final int done;
    public final ProgressBar progressBar;
    public final double fraction;
    public final TextView percentView;

    public ProgressUpdater2(TextView stageView, Enum<?> stage, int total, int done, ProgressBar progressBar, double fraction, TextView percentView, int flasherType) {
        this.flasherType = flasherType;
        this.stageView = stageView;
        this.stage = stage;
        this.total = total;
        this.done = done;
        this.progressBar = progressBar;
        this.fraction = fraction;
        this.percentView = percentView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.flasherType) {
            case 0:
                Ms45Flasher.Stage ms45Stage = (Ms45Flasher.Stage) this.stage;
                StringBuilder sb = new StringBuilder();
                sb.append(ms45Stage.getLabel());
                int totalBytes = this.total;
                String str = "";
                // A total of zero or less shows the label alone. Otherwise TextHelper joins done,
                // total and the fixed pieces after the label.
                if (totalBytes > 0) {
                    str = TextHelper.joinTwoIntsThreeStrings(this.done, totalBytes, "  (", " / ", " bytes)");
                }
                sb.append(str);
                this.stageView.setText(sb.toString());
                double progress = this.fraction;
                // The bar gets the fraction in thousandths and the text gets whole percent, both
                // truncated: 0.4567 gives 456 and 45%.
                this.progressBar.setProgress((int) (progress * 1000.0d));
                this.percentView.setText(((int) (progress * 100)) + "%");
                return;
            default:
                Mss54Flasher$Stage mss54Stage = (Mss54Flasher$Stage) this.stage;
                StringBuilder sb2 = new StringBuilder();
                sb2.append(mss54Stage.getLabel());
                int totalBytes2 = this.total;
                String str2 = "";
                if (totalBytes2 > 0) {
                    // For MSS54 the byte counts appear only during WRITE and VERIFY. Other stages
                    // take this early branch, which sets the same three views with the label
                    // alone.
                    if (mss54Stage != Mss54Flasher$Stage.WRITE) {
                        if (mss54Stage != Mss54Flasher$Stage.VERIFY) {
                            sb2.append(str2);
                            this.stageView.setText(sb2.toString());
                            double progress2 = this.fraction;
                            this.progressBar.setProgress((int) (progress2 * 1000.0d));
                            this.percentView.setText(((int) (progress2 * 100)) + "%");
                            return;
                        }
                    }
                    str2 = TextHelper.joinTwoIntsThreeStrings(this.done, totalBytes2, "  (", " / ", " bytes)");
                }
                sb2.append(str2);
                this.stageView.setText(sb2.toString());
                double progress3 = this.fraction;
                this.progressBar.setProgress((int) (progress3 * 1000.0d));
                this.percentView.setText(((int) (progress3 * 100)) + "%");
                return;
        }
    }
}
