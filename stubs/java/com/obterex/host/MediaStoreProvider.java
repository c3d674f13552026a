// Stand-in for the device's media store (the system's MediaStore provider, authority "media"), which
// Robolectric does not have: one table of the device's pictures, those in stubs/data/host/pictures copied to
// the device's DCIM/Camera when it starts and those apps add. Queries take the SQL an app passes (selection,
// sort order, limit), item URIs end in the row's _id, and files are read and written through openFile.
package com.obterex.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Unlike the system's MediaStore, every URI reaches the one files table, so an Images query also
 * returns rows inserted through a Video or Files URI.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, media_type INTEGER,"
                + " width INTEGER, height INTEGER, duration INTEGER, _size INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, _display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " orientation INTEGER, relative_path TEXT, is_pending INTEGER DEFAULT 0)");
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        File[] pictures = new File(System.getProperty("host.data.dir", "stubs/data"), "host/pictures").listFiles();
        Arrays.sort(pictures);
        long taken = System.currentTimeMillis() / 1000 - pictures.length; // a second apart, the last the newest
        try {
            camera.mkdirs();
            for (File picture : pictures) {
                File file = new File(camera, picture.getName());
                Files.copy(picture.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                row.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
                row.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, taken++);
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            }
        } catch (IOException e) {
            throw new IllegalStateException("pictures not copied", e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) args = Bundle.EMPTY;
        String sql = SQLiteQueryBuilder.buildQueryString(false, "files", projection,
                where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), null);
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        return db.rawQuery(limit == null ? sql : sql + " LIMIT " + limit, args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    /** A new picture: its file lies under its relative path (Pictures/ if none), named by its display name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = new File(Environment.getExternalStorageDirectory(), folder == null || folder.isEmpty() ? Environment.DIRECTORY_PICTURES : folder);
        // Where the system's MediaStore renames a second file of the same name in the same folder,
        // this reuses the first one's path, so both rows name one file.
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        dir.mkdirs();
        Long now = values.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED);
        if (now == null) now = System.currentTimeMillis() / 1000;
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The system's MediaStore takes the media type from the collection inserted into; here
        // every row is an image, and the URI returned is an Images one whatever URI was passed.
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put(MediaStore.MediaColumns.BUCKET_ID, dir.getPath().toLowerCase().hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, dir.getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        row.put(MediaStore.MediaColumns.ORIENTATION, 0);
        measure(row, file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("files", null, row));
    }

    /** The rows changed, with their files' sizes as they are now (an app writes a file, then updates its row). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("files", values, where(uri, selection), selectionArgs);
        try (Cursor c = query(uri, new String[]{"_id", MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                measure(row, new File(c.getString(1)));
                db.update("files", row, "_id=" + c.getLong(0), null);
            }
        }
        return count;
    }

    private static void measure(ContentValues row, File file) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        row.put(MediaStore.MediaColumns.WIDTH, Math.max(size.outWidth, 0));
        row.put(MediaStore.MediaColumns.HEIGHT, Math.max(size.outHeight, 0));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the rows go; the system's MediaStore also deletes each item's file.
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The rows the URI names: one row by its _id, or all; and the selection. */
    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        String row = id != null && id.matches("\\d+") ? "_id=" + id : null;
        if (row == null || selection == null || selection.isEmpty()) return row != null ? row : selection;
        return row + " AND (" + selection + ")";
    }
}
