/*
 * Streams the release APK over HTTP into a ".part" file beside apkFile and hashes each chunk as it
 * is written. Progress reaches the UI thread only when the permille value changes. After the byte
 * count and checksum pass, the part file is renamed over apkFile. The cancelled flag is shared
 * with the UI and polled once per chunk. Any exception deletes the part file before handing off.
 */
package app.tasks;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Release;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads an update's APK into apkFile, with progress in permille, then checks its size and
 * SHA-256. On success UiAction kind 2 installs it; a failure or Cancel goes to MainTaskRunnable
 * mode 1, which says "Update failed" unless Cancel was pressed.
 */
public final class UpdateDownloadTask implements Runnable {
    public final Release release;
    public final File apkFile;
    public final MainActivity activity;
    /**
     * Shared with the UI thread and checked after each read returns, so a Cancel takes effect at
     * the next chunk, not immediately.
     */
    public final AtomicBoolean cancelled;
    public final ProgressBar progressBar;
    public final TextView text;
    public final AlertDialog dialog;

    public UpdateDownloadTask(Release release, File apkFile, MainActivity activity, AtomicBoolean cancelled, ProgressBar progressBar, TextView text, AlertDialog dialog) {
        this.release = release;
        this.apkFile = apkFile;
        this.activity = activity;
        this.cancelled = cancelled;
        this.progressBar = progressBar;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Bytes go to a side file so that apkFile is replaced only by a download that has passed
        // every check.
        File part = new File(this.apkFile.getPath() + ".part");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(this.release.apkUrl).openConnection();
            // Waits 15 s to connect and 30 s for each read; a timeout throws and ends in the catch
            // block.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            long total;
            long done = 0;
            try {
                int code = c.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("The server answered HTTP " + code + ".");
                }
                // The release's declared size wins over Content-Length, which is -1 when unknown.
                // If neither is positive, total stays non-positive, progress reads 0 and the label
                // shows only MB done.
                total = this.release.size > 0 ? this.release.size : c.getContentLengthLong();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[65536];
                    int n;
                    int shown = -1;
                    while ((n = in.read(buf)) > 0) {
                        // The check comes before the write, so a cancelled chunk is never stored;
                        // the throw reaches the outer catch, which deletes the part file.
                        if (this.cancelled.get()) {
                            throw new IOException("Cancelled");
                        }
                        out.write(buf, 0, n);
                        sha.update(buf, 0, n);
                        done += n;
                        // For example, 3,000,000 of 12,000,000 bytes gives 250. The min keeps the
                        // value at 1000 if more bytes arrive than declared.
                        int permille = total > 0 ? (int) Math.min(1000L, done * 1000L / total) : 0;
                        // Posting only on change limits UI updates to at most 1001 per download.
                        if (permille != shown) {
                            shown = permille;
                            postProgress(permille, done, total);
                        }
                    }
                }
            } finally {
                // Runs on success and on any throw, so the connection is always released before
                // the checks below.
                c.disconnect();
            }
            // Only checked when the release declares a size; otherwise any byte count is accepted.
            if (this.release.size > 0 && done != this.release.size) {
                throw new IOException("The download is incomplete (" + done + " of " + this.release.size + " bytes).");
            }
            String expected = this.release.sha256;
            // A null or empty checksum skips verification; otherwise the comparison ignores case
            // and surrounding whitespace in the expected value.
            if (expected != null && expected.length() > 0) {
                String hex = e.o.A0(sha.digest(), "", new com.zalrelia.core.ResultMapper(12));
                if (!hex.equalsIgnoreCase(expected.trim())) {
                    throw new IOException("The download is damaged (checksum mismatch).");
                }
            }
            // Any earlier file at the target is removed first; a failed rename is reported as an
            // error and ends in the catch block.
            this.apkFile.delete();
            if (!part.renameTo(this.apkFile)) {
                throw new IOException("Couldn't store the download.");
            }
            this.activity.logMessage("Update v" + this.release.versionName + " downloaded (" + done + " bytes)");
            this.activity.runOnUiThread(new UiAction(this.activity, this.dialog, 2));
        } catch (Exception e) {
            part.delete();
            this.activity.logMessage("Update download failed: " + e.getMessage());
            // The cancelled flag is passed on so the handler can tell a Cancel apart from a real
            // failure.
            this.activity.runOnUiThread(new MainTaskRunnable(this.activity, this.dialog, this.cancelled, e, 1));
        }
    }

    private void postProgress(int permille, long done, long total) {
        // Locale.US keeps a dot as decimal separator; for example, 5,242,880 of 10,485,760 bytes
        // gives "5.0 of 10.0 MB".
        String label = total > 0
                ? String.format(Locale.US, "%.1f of %.1f MB", done / 1048576.0, total / 1048576.0)
                : String.format(Locale.US, "%.1f MB", done / 1048576.0);
        this.activity.runOnUiThread(() -> {
            this.progressBar.setProgress(permille);
            this.text.setText(label);
        });
    }
}
