/*
 * A ContentProvider that serves no data; its onCreate stores the application context in a static
 * field. The static helpers read that field later, so they rely on onCreate having run first.
 * Every query, getType and insert returns null, and delete and update report 0 rows.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds the application context for the static helpers that are called without one
 * (NetworkUtil.isConnected, AudioCacheMap's directory). Android creates the providers of the
 * manifest when the app's process starts, before any service runs; this one serves no data.
 */
public class ContextProvider extends ContentProvider {
    static Context context;

    @Override
    public boolean onCreate() {
        // Storing the application context keeps the static field independent of any activity's
        // lifetime.
        context = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
