/*
 * Shares a list of files through the system share chooser in two steps. Mode 0 runs off the UI
 * thread: it clears the share folder, copies the files into it, and posts a mode 1 instance
 * holding the copies to the UI thread. Mode 1 turns each file into a share URI, builds a single or
 * multiple send intent with type, subject and clip data, and opens the chooser. A failure in
 * either step is shown as a message.
 */
package app.tasks;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.zalrelia.MainActivity;
import e.CollectionUtils;
import e.Collections2;
import n.FileIo;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Mode 0 copies the files into the share folder off the UI thread, mode 1 opens the share chooser.
public final class ShareFilesTask implements Runnable {

    private void prefix() {
        ArrayList files = this.files;
        try {
            ShareHelper.clearShareCache(this.activity);
            File shareDir = ShareHelper.getShareDir(this.activity);
            ArrayList collection = new ArrayList<>(CollectionUtils.sizeOrDefault(files));
            int size = files.size();
            int i = 0;
            while (i < size) {
                Object item = files.get(i);
                i++;
                File file = (File) item;
                File dest = new File(shareDir, file.getName());
                // A file that is already inside the share folder is not copied onto itself, but it
                // is still listed.
                if (!Intrinsics.areEqual(file.getCanonicalFile(), dest.getCanonicalFile())) {
                    FileIo.copyTo(file, dest, 4);
                }
                collection.add(dest);
            }
            // Passes the copies rather than the originals, so mode 1 shares files inside the share
            // folder.
            this.activity.runOnUiThread(new ShareFilesTask(this.activity, collection, tune, 1));
        } catch (Throwable t) {
            MainActivity mainActivity = this.activity;
            String message = t.getMessage();
            mainActivity.showMessage("Couldn't share", message == null ? t.toString() : message);
        }
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                prefix();
                break;
            default:
                ArrayList files = this.files;
                ArrayList destination = new ArrayList<>(CollectionUtils.sizeOrDefault(files));
                int size = files.size();
                int i2 = 0;
                while (i2 < size) {
                    Object item = files.get(i2);
                    i2++;
                    Uri uri = ShareHelper.getShareUri(this.activity, (File) item);
                    destination.add(uri);
                }
                ArrayList safe = new ArrayList<>(destination);
                Intent baseIntent;
                // One file uses a single send with its guessed type; two or more files use a
                // multiple send.
                if (safe.size() == 1) {
                    Intent send = new Intent("android.intent.action.SEND");
                    String name = ((File) files.get(0)).getName();
                    baseIntent = send.setType(ShareHelper.guessMimeType(name)).putExtra("android.intent.extra.STREAM", (Parcelable) safe.get(0));
                } else {
                    Intent send = new Intent("android.intent.action.SEND_MULTIPLE");
                    ArrayList types = new ArrayList<>(CollectionUtils.sizeOrDefault(files));
                    int typeCount = files.size();
                    int i3 = 0;
                    while (i3 < typeCount) {
                        Object item = files.get(i3);
                        i3++;
                        String name = ((File) item).getName();
                        types.add(ShareHelper.guessMimeType(name));
                    }
                    // One common type if all files agree, otherwise any type
                    String type = (String) Collections2.singleOrNull(Collections2.distinct(types));
                    baseIntent = send.setType(type == null ? "*/*" : type).putParcelableArrayListExtra("android.intent.extra.STREAM", safe);
                }
                // For a single file, the subject is its name with a "Tune: " or "Log: " prefix.
                // Several tunes are joined with " + ", and several logs read as a count such as "3
                // logs". Flag 1 grants the receiving app read access to the URIs.
                baseIntent.putExtra("android.intent.extra.SUBJECT", files.size() == 1 ? TextHelper.concatStrings(tune ? "Tune: " : "Log: ", ((File) files.get(0)).getName()) : tune ? Collections2.joinToString(files, " + ", null, null, new FilterPredicate(4), 30) : TextHelper.concatIntString(files.size(), " logs")).addFlags(1);
                // The clip data lists every URI, with the first labelled by the first file's name,
                // so the read grant extends to all of them.
                ClipData clip = ClipData.newRawUri(((File) files.get(0)).getName(), (Uri) safe.get(0));
                for (Uri uri : (List<Uri>) Collections2.drop(safe, 1)) {
                    clip.addItem(new ClipData.Item(uri));
                }
                baseIntent.setClipData(clip);
                String chooserTitle = tune ? "Share tune" : "Share log";
                try {
                    // The chooser intent gets the read grant as well. If it cannot be started, the
                    // error is shown as a message instead of being thrown.
                    Intent share = Intent.createChooser(baseIntent, chooserTitle).addFlags(1);
                    activity.startActivity(share);
                } catch (Exception e) {
                    MainActivity mainActivity2 = activity;
                    String message2 = e.getMessage();
                    mainActivity2.showMessage("Couldn't share", message2 == null ? e.toString() : message2);
                }
                break;
        }
    }

    public final MainActivity activity;
    public final boolean tune;
    public final ArrayList files;
    public final int mode;

    public ShareFilesTask(MainActivity startVal, ArrayList maxVal, boolean tune, int mode) {
        this.mode = mode;
        this.activity = startVal;
        this.files = maxVal;
        this.tune = tune;
    }
}
