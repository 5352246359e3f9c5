package com.zalrelia.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import n.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import w.Charsets;
import w.StringsKt;

/** A flag kept in a file: set unless the file is missing or reads "clear". */
public final class ConnectTask {
    /**
     * One lock for all instances, so reads and writes of every flag file never overlap within this
     * process.
     */
    public static final Object LOCK = new Object();
    public final File file;

    public ConnectTask(File file) {
        this.file = file;
    }

    /** True if the flag file exists and doesn't read "clear"; an unreadable file counts as set. */
    public final boolean isSet() {
        boolean z;
        synchronized (LOCK) {
            if (!this.file.exists()) {
                z = false;
            } else {
                try {
                    // The content is trimmed, so "clear\n" also counts as clear. Any other text
                    // means set.
                    z = !Intrinsics.areEqual(StringsKt.trim(FilesKt.readText(this.file, Charsets.UTF_8)).toString(), "clear");
                } catch (IOException e) {
                    z = true;
                }
            }
        }
        return z;
    }

    /** Writes [line] to the flag file. Failures are ignored, except when writing "locked". */
    public final void write(String line) {
        synchronized (LOCK) {
            try {
                File parentFile = this.file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(this.file);
                try {
                    byte[] bytes = line.getBytes(Charsets.UTF_8);
                    out.write(bytes);
                    // Force the bytes to storage before closing, so the flag is on disk when write
                    // returns.
                    out.getFD().sync();
                } catch (Throwable th) {
                    TuneUtil.closeFinally(out, th);
                    throw th;
                }
                TuneUtil.closeFinally(out, null);
            } catch (IOException e) {
                if (line.equals("locked")) {
                    throw sneakyThrow(e);
                }
            }
        }
    }

    /** The same as {@link #write}, under the name the key-cycle confirmation uses ("clear"). */
    public final void execute(String line) {
        write(line);
    }

    /** Throws [thrown] without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception is thrown as is. The return type only
        // lets callers write "throw".
        throw (T) thrown;
    }
}
