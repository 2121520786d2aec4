/*
 * Stores each scan as a row in one SQLite table and reads the rows back as HistoryItems. Every
 * method opens its own database through DBHelper and closes it before returning, so no connection
 * is held between calls. The table is created on the first open. Each row gets an auto-assigned
 * id, and "newest first" means highest id first; both trimHistory and buildHistoryItems rely on
 * this.
 */
package com.google.zxing.client.android.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the scans in SQLite, newest first.
 */
public final class HistoryManager
{
    /**
     * Number of newest rows that trimHistory keeps.
     */
    static final int                MAX_ITEMS = 100;

    private static final String     TABLE     = "history";
    /**
     * The order matters: buildHistoryItems reads text, format, display and timestamp by index 0 to
     * 3.
     */
    private static final String[]   COLUMNS   = { "text", "format", "display", "timestamp" };

    private final Activity          mActivity;

    public HistoryManager(Activity activity)
    {
        mActivity = activity;
    }

    public void addHistoryItem(Result result, ResultHandler handler)
    {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        // The format is stored by its enum name, so buildHistoryItems can turn it back with
        // BarcodeFormat.valueOf.
        values.put("format", result.getBarcodeFormat().toString());
        values.put("display", handler.getDisplayContents());
        values.put("timestamp", result.getTimestamp());
        SQLiteDatabase db = new DBHelper(mActivity).getWritableDatabase();
        try
        {
            // The id column is left out, so SQLite assigns the row id itself and a new row gets a
            // higher id than any existing one; it therefore sorts first in id DESC order.
            db.insert(TABLE, null, values);
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Deletes all but the newest MAX_ITEMS scans.
     */
    public void trimHistory()
    {
        SQLiteDatabase db = new DBHelper(mActivity).getWritableDatabase();
        try
        {
            // The subquery picks the MAX_ITEMS highest ids and every other row is deleted. With
            // 105 rows and MAX_ITEMS at 100, the 5 lowest ids go; with 100 rows or fewer, nothing
            // is deleted.
            db.delete(TABLE, "id NOT IN (SELECT id FROM " + TABLE + " ORDER BY id DESC LIMIT ?)",
                new String[] { String.valueOf(MAX_ITEMS) });
        }
        finally
        {
            db.close();
        }
    }

    public List<HistoryItem> buildHistoryItems()
    {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        SQLiteDatabase db = new DBHelper(mActivity).getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE, COLUMNS, null, null, null, null, "id DESC");
            while (cursor.moveToNext())
            {
                // The rebuilt Result has no raw bytes and no result points, only text, format and
                // timestamp.
                Result result =
                    new Result(cursor.getString(0), null, null, BarcodeFormat.valueOf(cursor.getString(1)), cursor.getLong(3));
                items.add(new HistoryItem(result, cursor.getString(2)));
            }
        }
        finally
        {
            // The cursor is still null if the query threw, so it is closed only when it was
            // opened; the database is closed either way.
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return items;
    }

    /**
     * The number-th newest scan, counted from 0.
     */
    public HistoryItem buildHistoryItem(int number)
    {
        // Reads the whole table on every call; a number at or past the row count throws
        // IndexOutOfBoundsException.
        return buildHistoryItems().get(number);
    }

    private static final class DBHelper extends SQLiteOpenHelper
    {
        DBHelper(Context context)
        {
            // Database file at version 1; onCreate builds the table the first time the file is
            // opened.
            super(context, "barcode_scanner_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY, text TEXT, format TEXT, display TEXT, timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
