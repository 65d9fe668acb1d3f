/*
 * Stores download tasks in one SQLite table and serves that table as a content provider. Every
 * query, insert, update and delete goes to the same table whatever path the URI has; the URI only
 * shapes the one that insert returns. The database opens lazily through DatabaseHelper, which
 * creates the table on first use. The static helpers reach the provider through the
 * ContentResolver, so callers work by URI and never hold this object. onCreate also hands this
 * instance to the application.
 */
package com.dalrarel.launcher.duolaeimeng.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dalrarel.launcher.duolaeimeng.ThemeApplication;

/**
 * Holds the download table behind DownloadTask.CONTENT_URI (content://<package>/download).
 */
public class LauncherProvider extends ContentProvider {
    /**
     * The one table behind every URI; the four overrides never look at the path they are given.
     */
    private static final String TABLE_DOWNLOAD = "download";
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call, which is when DatabaseHelper.onCreate builds the table.
        mOpenHelper = new DatabaseHelper(getContext());
        ((ThemeApplication) getContext().getApplicationContext()).setLauncherProvider(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No URI matching; groupBy and having are always null, so callers can only filter and
        // sort.
        return mOpenHelper.getReadableDatabase().query(TABLE_DOWNLOAD, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_DOWNLOAD, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which gives null here; row id 5 on a URI
        // ending in /download gives that URI plus /5.
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row, as SQLiteDatabase.delete does; the result is the
        // number of rows removed.
        return mOpenHelper.getWritableDatabase().delete(TABLE_DOWNLOAD, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE_DOWNLOAD, values, selection, selectionArgs);
    }

    /**
     * Goes through the ContentResolver, so the call reaches whichever provider serves the URI's
     * authority.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Projects only _id because just the row count is needed; the finally closes the cursor
        // even when getCount throws.
        Cursor cursor = query(context, uri, new String[] { "_id" }, selection, selectionArgs, null);
        try {
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Accepts null and an already closed cursor, so calling it twice is harmless.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Database file launcher.db at schema version 1.
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row. The column names
            // stand as the rest of the code uses them.
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sId INTEGER, type INTEGER,"
                    + " tn TEXT, tv TEXT, tvc INTEGER, ts INTEGER, du TEXT, dt INTEGER, iu TEXT, state INTEGER,"
                    + " pkg TEXT, c32 TEXT, mimeType INTEGER, mz INTEGER, fromId INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
