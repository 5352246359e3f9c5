/*
 * Serves whatever file FlashHelpers.updateApkFile returns, read-only, under one fixed content URI
 * typed as a package archive. Both openFile and query call updateApkFile on every request and
 * ignore the URI they are given. insert, delete and update change nothing.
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

import app.tasks.FlashHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Objects;

/**
 * Serves the app's own APK to other apps, read-only, as a package archive.
 */
public final class ApkProvider extends ContentProvider {

    /** The content URI of the served APK. */
    public static final Uri contentUri =
            Uri.parse("content://com.zalrelia.apk/VaneWorks.apk");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Context ctx = Objects.requireNonNull(getContext());
        File file = FlashHelpers.updateApkFile(ctx);
        // The mode argument is ignored, so even a write-mode request gets a read-only descriptor.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Context ctx = Objects.requireNonNull(getContext());
        File file = FlashHelpers.updateApkFile(ctx);
        MatrixCursor cursor = new MatrixCursor(new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        });
        // Projection, selection and sort are ignored; there is always exactly one row, holding a
        // fixed display name and the file's current length.
        cursor.addRow(new Object[]{"VaneWorks.apk", file.length()});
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
}
