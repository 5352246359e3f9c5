/*
 * Maps content URIs of the form share/<name> to regular files directly inside
 * ShareHelper.getShareDir and serves them read-only. resolveFile is the single gate: openFile,
 * getType and query all call it and treat a null result as not found, so a change to its path
 * rules applies to all three. query returns at most one row, limited to the display name and size
 * columns, and insert, delete and update change nothing.
 */
package com.zalrelia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import app.tasks.ShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Hands files from the share directory to other apps by content URI, read-only.
 *
 * Only a path of the form share/<name> resolves, and only to a regular file that lies
 * directly inside the share directory.
 */
public final class ShareProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    public static final int noFlags = 0;

    /**
     * Returns the file, or null when the URI is rejected or there is no context; an IOException
     * from canonical paths is thrown on unchecked. For example, share/a.pdf passes if a.pdf is a
     * regular file, share/x/a.pdf fails the segment count, and share/.. fails the name check.
     */
    public File resolveFile(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only accept exactly share/<filename>. A segment is rejected if it is
        // a traversal token or carries either path separator.
        if (segments.size() != 2 || !Objects.equals(segments.get(0), "share")) return null;
        // getPathSegments yields decoded segments, so an encoded slash still reaches the separator
        // check.
        String name = segments.get(1);
        if (name.isEmpty() || name.equals(".") || name.equals("..")
                || name.contains("/") || name.contains("\\")) return null;

        Context ctx = getContext();
        // A missing context gives null rather than an exception.
        if (ctx == null) return null;
        File shareDir = ShareHelper.getShareDir(ctx);
        File target = new File(shareDir, name);
        // The file's canonical parent must be the canonical share directory,
        // so links cannot lead outside it.
        try {
            // Directories and names that do not exist are rejected here.
            if (!target.isFile()) return null;
            // Canonicalising resolves symbolic links, so a link in the share directory that points
            // elsewhere gets a different parent and is rejected.
            File canonicalParent = target.getCanonicalFile().getParentFile();
            File canonicalShare = shareDir.getCanonicalFile();
            if (!Objects.equals(canonicalParent, canonicalShare)) return null;
            return target;
        } catch (IOException e) {
            // rethrow always throws, so this throw statement only lets the method end without a
            // return value.
            throw rethrow(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode containing w, t or a is refused before the URI is resolved: "r" passes, but
        // "rw" throws.
        if (mode.contains("w") || mode.contains("t") || mode.contains("a"))
            throw new SecurityException("Shared files are read-only");
        File file = resolveFile(uri);
        // Rejected and missing files both surface as FileNotFoundException, with the URI as the
        // message.
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        File file = resolveFile(uri);
        // Unresolved URIs report a null type.
        return file != null ? ShareHelper.guessMimeType(file.getName()) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        File file = resolveFile(uri);
        String[] cols = projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        List<String> allowedColumns = new ArrayList<>();
        // Unknown columns are dropped silently, so a request for ["_data", "_size"] yields only
        // the "_size" column.
        for (String column : cols) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)
                    || OpenableColumns.SIZE.equals(column)) {
                allowedColumns.add(column);
            }
        }
        String[] safeColumns = allowedColumns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(safeColumns, 1);
        // An unresolved file gives an empty cursor that keeps its columns, not null.
        if (file != null) {
            List<Object> row = new ArrayList<>(safeColumns.length);
            for (String c : safeColumns) {
                // Only the two allowed columns survive the filter, so any column that is not the
                // display name here is the size.
                row.add(c.equals(OpenableColumns.DISPLAY_NAME) ? file.getName() : file.length());
            }
            cursor.addRow(row.toArray());
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Throws a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
