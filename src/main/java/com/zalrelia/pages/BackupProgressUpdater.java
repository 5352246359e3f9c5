/*
 * Pushes a backup's progress to a ProgressBar and a status TextView. The bar is scaled to 0–1000
 * and the text shows whole percent. Both mode values run the same code, so mode does not change
 * the output.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class BackupProgressUpdater implements Runnable {
    public final int mode;
    public final ProgressBar $view;
    public final int $done;
    public final int $axis;
    public final TextView $status;

    public BackupProgressUpdater(ProgressBar progressBar, int i, int i2, TextView textView, int i3) {
        this.mode = i3;
        this.$view = progressBar;
        this.$done = i;
        this.$axis = i2;
        this.$status = textView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = this.$done;
                int i2 = this.$axis;
                // Integer division truncates: done 250 of axis 1000 sets progress 250 and the text
                // "backup 25%". An axis of 0 throws ArithmeticException, and a done above about
                // 2,147,483 overflows done*1000.
                this.$view.setProgress((i * 1000) / i2);
                StringBuilder sb = new StringBuilder();
                sb.append("backup ");
                sb.append((i * 100) / i2);
                sb.append('%');
                String sb2 = sb.toString();
                this.$status.setText(sb2);
                return;
            default:
                int i3 = this.$done;
                int i4 = this.$axis;
                this.$view.setProgress((i3 * 1000) / i4);
                StringBuilder sb3 = new StringBuilder();
                sb3.append("backup ");
                sb3.append((i3 * 100) / i4);
                sb3.append('%');
                String sb4 = sb3.toString();
                this.$status.setText(sb4);
                return;
        }
    }
}
