/*
 * Shows a fraction on a progress bar scaled by 1000 and as a whole percent, both truncated: 0.4567
 * gives progress 456 and the label "45%".
 */
package app.tasks;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;

import java.util.Set;

public final class ProgressUpdater implements Runnable {
    public final ProgressBar bar;
    public final TextView label;
    public final float fraction;

    public ProgressUpdater(ProgressBar progressBar, float fraction, TextView textView) {
        this.bar = progressBar;
        this.fraction = fraction;
        this.label = textView;
    }

    @Override
    public final void run() {
        Set set = MainActivity.previewKeys;
        float value = this.fraction;
        this.bar.setProgress((int) (value * 1000));
        label.setText(((int) (value * 100)) + "%");
    }
}
