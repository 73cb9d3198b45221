package de.pelraro.android.mailapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The device's media store, Downloads only (the host has none): a row per inserted display name,
 * its file in the public Downloads directory.
 */
public class DownloadsProvider extends ContentProvider {

    /** Installs it as the "media" authority. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(DownloadsProvider.class).create(info);
    }

    /** The file of row id n, named by the index file written on insert. */
    private static File file(Uri uri) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File name = new File(dir, "." + ContentUris.parseId(uri));
        if (!name.exists()) throw new FileNotFoundException(uri.toString());
        return new File(dir, new String(java.nio.file.Files.readAllBytes(name.toPath()), "UTF-8"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        int id = 1;
        while (new File(dir, "." + id).exists()) id++;
        try {
            java.nio.file.Files.write(new File(dir, "." + id).toPath(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).getBytes("UTF-8"));
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        try {
            if (file(uri).exists()) cursor.addRow(new Object[projection.length]);
        } catch (IOException ignored) {
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
