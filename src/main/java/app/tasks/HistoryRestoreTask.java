/*
 * Runnable that reports on history or file moves, chosen by kind. Kind 0 logs how many samples
 * were brought back. Any other kind logs a file move and refreshes the current page.
 */
package app.tasks;

import com.zalrelia.MainActivity;

public final class HistoryRestoreTask implements Runnable {

    public final int kind;
    public final MainActivity activity;
    public final int movedCount;

    public HistoryRestoreTask(MainActivity activity, int movedCount, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.movedCount = movedCount;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                activity.logMessage("History: brought back " + movedCount + " samples from last time");
                return;
            }
            default: {
                MainActivity host = activity;
                // Messages go to another MainActivity when findOtherActivity returns one,
                // otherwise to the activity captured at construction.
                MainActivity other = activity.findOtherActivity();
                if (other != null) {
                    host = other;
                }
                // Zero or negative counts log nothing. A count of 1 gives "file" and any other
                // count gives "files", for example "Moved 3 files into …".
                if (movedCount > 0) {
                    String plural = movedCount == 1 ? "" : "s";
                    host.logMessage("Moved " + movedCount + " file" + plural + " into " + StorageManager.relativePath(StorageManager.getRootDir()));
                }
                if (host.isAlive() && host.pageHost != null) {
                    host.currentPage().refresh();
                }
                return;
            }
        }
    }
}
