/*
 * Picks one storage root, the shared VaneWorks folder when storage permission allows and it can be
 * created, or else a VaneWorks folder in the app's own files area, and hands out subfolders under
 * it. initStorage must run before anything else, because every directory getter goes through
 * getRootDir, which throws until rootDir is set. At startup, older folders are renamed in place
 * without overwriting anything. Legacy folders holding at least one file are then passed to a
 * UiTask on a single-thread executor. moveFilesTo and uniqueFile relocate trees without clobbering
 * existing names, and the other helpers clean or search file names.
 */
package app.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.zalrelia.MainActivity;
import com.zalrelia.core.TuneUtil;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilePathComponents;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

// Storage layer for the app.
// VaneWorks is the root: getRootDir()/{Bins, Bins/Backups, Logs, XDF, .recording}.
// Legacy files are moved into the tree on startup. Without external storage access
// the app-specific directory is used as the root instead.
public final class StorageManager {

    /**
     * Set only by initStorage and null until then; getRootDir turns that null into an exception.
     */
    public static File rootDir;
    /**
     * True only when storage permission is held and the shared VaneWorks directory exists or was
     * just created.
     */
    public static boolean externalReady;
    /**
     * Volatile so other threads see the latest submitted migration; it stays null when initStorage
     * finds nothing to move.
     */
    public static volatile Future pendingTask;
    public static final StorageManager INSTANCE = new StorageManager();

    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new DaemonThreadFactory());

    public static File getRootDir() {
        File root = rootDir;
        if (root == null) {
            throw new IllegalStateException("lateinit property root has not been initialized");
        }
        return root;
    }

    /**
     * mkdirs is called on every access and its result is ignored, so a failed creation still
     * returns the path.
     */
    public static File getBinsDir() {
        File d = new File(getRootDir(), "Bins");
        d.mkdirs();
        return d;
    }

    public static File getBackupsDir() {
        File d = new File(getBinsDir(), "Backups");
        d.mkdirs();
        return d;
    }

    public static File getRecordingDir() {
        File d = new File(getRootDir(), ".recording");
        d.mkdirs();
        return d;
    }

    public static File getLogsDir() {
        File d = new File(getRootDir(), "Logs");
        d.mkdirs();
        return d;
    }

    /**
     * Unlike its siblings, this folder is not created here.
     */
    public static File getRecoveredDir() {
        return new File(getLogsDir(), "Recovered");
    }

    /** The saved dyno sheets: the text of every .json file in root/Dyno (see CsvLogParser.readDynoTexts). */
    public static java.util.List<String> readHistory() {
        return com.zalrelia.core.CsvLogParser.readDynoTexts(getRootDir());
    }

    public static File getXdfDir() {
        File d = new File(getRootDir(), "XDF");
        d.mkdirs();
        return d;
    }

    /**
     * On API 30 and later the all-files access grant is checked; earlier versions check the
     * write-storage runtime permission.
     */
    public static boolean hasStoragePermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        return ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void initStorage(MainActivity act, final ValueHandler ui) {
        // The app-specific folder falls back to the internal files directory when no external
        // files directory is available.
        File oldVaneWorks = new File(act.getExternalFilesDir(null) != null ? act.getExternalFilesDir(null) : act.getFilesDir(), "VaneWorks");
        File oldZalreLia = new File(act.getExternalFilesDir(null) != null ? act.getExternalFilesDir(null) : act.getFilesDir(), "ZalreLia");
        // Renaming only when the target is absent keeps an existing VaneWorks tree from being
        // replaced.
        if (oldZalreLia.isDirectory() && !oldVaneWorks.exists()) {
            oldZalreLia.renameTo(oldVaneWorks);
        }
        File newVaneWorks = new File(Environment.getExternalStorageDirectory(), "VaneWorks");
        File oldExt = new File(Environment.getExternalStorageDirectory(), "ZalreLia");
        // Touching the shared-storage folder requires permission, so the old external folder is
        // only renamed when it is granted.
        if (hasStoragePermission(act) && oldExt.isDirectory() && !newVaneWorks.exists()) {
            oldExt.renameTo(newVaneWorks);
        }
        // The short-circuit means mkdirs runs only when the directory is missing.
        externalReady = hasStoragePermission(act) && (newVaneWorks.isDirectory() || newVaneWorks.mkdirs());
        if (externalReady) {
            rootDir = newVaneWorks;
        } else {
            rootDir = oldVaneWorks;
            oldVaneWorks.mkdirs();
        }
        // Called for their side effect of creating the standard subfolders up front.
        getBinsDir();
        getBackupsDir();
        getLogsDir();
        getXdfDir();

        // Queue migration moves from legacy locations into the current tree.
        List<Pair<File, File>> queue = new ArrayList<Pair<File, File>>();
        // Backups and Logs folders lying directly in the external files directory are queued for
        // moving into the current tree.
        if (act.getExternalFilesDir(null) != null) {
            queue.add(new Pair<File, File>(new File(act.getExternalFilesDir(null), "Backups"), getBackupsDir()));
            queue.add(new Pair<File, File>(new File(act.getExternalFilesDir(null), "Logs"), getLogsDir()));
        }
        try {
            // Canonical paths are compared so a folder that resolves to the root itself is never
            // queued as its own source.
            if (externalReady && oldVaneWorks.isDirectory()
                    && !oldVaneWorks.getCanonicalPath().equals(getRootDir().getCanonicalPath())) {
                queue.add(new Pair<File, File>(oldVaneWorks, getRootDir()));
            }
        } catch (IOException exc) {
            // IOException is checked, so it is rethrown unwrapped through sneakyThrow.
            throw sneakyThrow(exc);
        }
        // Only submit to migration queue if there is actual work to do.
        List<Pair<File, File>> valid = new ArrayList<Pair<File, File>>();
        for (Pair<File, File> e : queue) {
            File src = (File) e.getFirst();
            if (src.isDirectory()) {
                boolean has = false;
                try {
                    // The walk stops at the first regular file found; any exception while walking
                    // counts as no files, so that source is dropped.
                    Iterator<File> it = FilesKt.walk(src, FileWalkDirection.TOP_DOWN).iterator();
                    while (it.hasNext()) {
                        if (((File) it.next()).isFile()) {
                            has = true;
                            break;
                        }
                    }
                } catch (Exception exc) {
                }
                if (has) valid.add(e);
            }
        }
        if (!valid.isEmpty()) {
            pendingTask = executor.submit(new UiTask(valid, getRootDir(), ui, 0));
        }
    }

    /**
     * Accepts a file whose name passes StringUtils.matchesFileName for ".bin" and whose size is
     * exactly 24576, 32768, 65536, 118784, 262144, 524288 or 1048576 bytes.
     */
    public static boolean isBinFile(File f) {
        return (f.isFile() && StringUtils.matchesFileName(f, "getName(...)", ".bin", true) && (f.length() == 65536 || f.length() == 524288 || f.length() == 32768 || (f.isFile() && StringUtils.matchesFileName(f, "getName(...)", ".bin", true) && (f.length() == 118784 || f.length() == 1048576)) || (f.isFile() && StringUtils.matchesFileName(f, "getName(...)", ".bin", true) && (f.length() == 24576 || f.length() == 262144))));
    }

    // Recursively moves all files from src into dst, preserving relative directory structure.
    // Skips recording files under 60 seconds old, removes empty directories after move.
    //   returns count of files successfully moved, or 0 if src is not a directory
    public static int moveFilesTo(File src, File dst) {
        if (!src.isDirectory()) return 0;
        // The walk is collected into a list before anything moves, so renames do not disturb the
        // traversal.
        List<File> files = SequencesKt.toList(SequencesKt.filter(FilesKt.walk(src, FileWalkDirection.TOP_DOWN), new FilterPredicate(0)));
        int moved = 0;
        for (File f : files) {
            // Path of f relative to src, built from the normalized path components of both.
            FilePathComponents fileParts = FilesKt.toComponents(FilesKt.normalize(f));
            List<File> fileSegments = fileParts.getSegments();
            FilePathComponents srcParts = FilesKt.toComponents(FilesKt.normalize(src));
            List<File> srcSegments = srcParts.getSegments();
            String rel = null;
            // Example: src /a/b and f /a/b/c/d.txt share two segments; the ".." loop does not run,
            // no leading separator is added, and rel becomes c/d.txt.
            if (fileParts.getRoot().equals(srcParts.getRoot())) {
                int srcCount = srcSegments.size();
                int fileCount = fileSegments.size();
                int limit = Math.min(fileCount, srcCount);
                int common = 0;
                while (common < limit && Objects.equals(fileSegments.get(common), srcSegments.get(common))) {
                    common++;
                }
                StringBuilder builder = new StringBuilder();
                boolean parentRef = false;
                // One ".." is emitted for each src segment past the common prefix; a literal ".."
                // among those segments makes the path uncomputable, leaving rel null.
                for (int j = srcCount - 1; j >= common; j--) {
                    if ("..".equals(srcSegments.get(j).getName())) {
                        parentRef = true;
                        break;
                    }
                    builder.append("..");
                    if (j != common) {
                        builder.append(File.separatorChar);
                    }
                }
                if (!parentRef) {
                    if (common < fileCount) {
                        if (common < srcCount) {
                            builder.append(File.separatorChar);
                        }
                        CollectionsKt.joinTo(CollectionsKt.drop(fileSegments, common), builder, File.separator, "", "", -1, "...", null);
                    }
                    rel = builder.toString();
                }
            }
            if (rel == null) {
                // This is thrown outside the per-file try, so it propagates out of moveFilesTo.
                throw new IllegalArgumentException("this and base files have different roots: " + f + " and " + src + ".");
            }
            rel = new File(rel).getPath();
            String name = f.getName();
            // Recording files modified within the last 60000 ms are skipped.
            if (name.startsWith("recording_") && System.currentTimeMillis() - f.lastModified() < 60000) {
                continue;
            }
            File dest = new File(dst, rel);
            try {
                File parent = dest.getParentFile();
                if (parent != null) parent.mkdirs();
                // Takes a free name such as "x (2).bin" instead of overwriting a file already at
                // the destination.
                dest = uniqueFile(dest);
                // When rename fails, for example across filesystems, the file is copied without
                // overwrite using an 8192-byte buffer, and the source is deleted only after the
                // lengths match.
                if (f.renameTo(dest)) {
                    moved++;
                } else {
                    try {
                        FilesKt.copyTo(f, dest, false, 8192);
                    } catch (Exception e) {
                        // A partial copy is removed before rethrowing to the outer catch, which
                        // skips this file.
                        dest.delete();
                        throw e;
                    }
                    if (dest.length() == f.length()) {
                        if (f.delete()) moved++;
                    } else {
                        // On a length mismatch the copy is discarded and the source kept, so the
                        // file is not counted.
                        dest.delete();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // The bottom-up walk visits children before parents, so a directory emptied by deleting
        // its subfolders can itself be removed.
        List<File> empties = SequencesKt.toList(SequencesKt.filter(FilesKt.walk(src, FileWalkDirection.BOTTOM_UP), new FilterPredicate(1)));
        for (File d : empties) {
            File[] entries = d.listFiles();
            if (entries != null && entries.length == 0) {
                d.delete();
            }
        }
        return moved;
    }

    /**
     * Looks for recording_<name>.csv or recording_<name>.xdl; any exception, including an unset
     * root, yields false.
     */
    public static boolean hasRecording(String name) {
        try {
            return new File(getRecordingDir(), "recording_" + name + ".csv").exists() || new File(getRecordingDir(), "recording_" + name + ".xdl").exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: " ..a/b.. " has "/" replaced and is then trimmed of whitespace and dots, giving
     * "a_b"; a result that ends up empty becomes "file".
     */
    public static String sanitizeName(String name) {
        Pattern bad = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
        String s = bad.matcher(name).replaceAll("_");
        s = StringsKt.trim((CharSequence) s).toString();
        s = StringsKt.trim(s, '.');
        if (s.length() == 0) s = "file";
        return s;
    }

    /**
     * Recursion stops past depth 7, and hidden folders plus a top-level "Android" folder are
     * skipped. The size limit is checked only on entry to each directory, so one directory can
     * push the list beyond 501 entries.
     */
    public static final void collectFiles(ArrayList list, Function1 filter, File root, int depth) {
        if (depth > 7) return;
        if (list.size() > 500) return;
        File[] children = root.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                String name = child.getName();
                if (!name.startsWith(".") && !(depth == 0 && "Android".equals(child.getName()))) {
                    collectFiles(list, filter, child, depth + 1);
                }
            } else if (((Boolean) filter.invoke(child)).booleanValue()) {
                list.add(child);
            }
        }
    }

    /**
     * Example: log.csv becomes "log (2).csv", then "log (3).csv". Only the last dot splits the
     * extension, so a.tar.gz becomes "a.tar (2).gz", and a name without a dot gets no extension.
     */
    public static File uniqueFile(File f) {
        if (!f.exists()) return f;
        String base = StringsKt.substringBeforeLast(f.getName(), '.', f.getName());
        String ext = StringsKt.substringAfterLast(f.getName(), '.', "");
        int i = 2;
        while (true) {
            File candidate = new File(f.getParentFile(), base + " (" + i + ")" + (ext.length() > 0 ? "." + ext : ""));
            if (!candidate.exists()) return candidate;
            i++;
        }
    }

    /**
     * Returns the text after the first "/emulated/0/", so /storage/emulated/0/VaneWorks/Bins/a.bin
     * gives VaneWorks/Bins/a.bin; paths without that marker are returned whole.
     */
    public static String relativePath(File f) {
        String path = f.getAbsolutePath();
        return StringsKt.substringAfter(path, "/emulated/0/", f.getAbsolutePath());
    }

    // Rethrows a checked exception without wrapping it, as the callers declare none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
