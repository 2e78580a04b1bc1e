/*
 * ORMLite open helper for the legacy notes database, note_book.db by default. It holds a single
 * OldNoteBook table. StartActivity checks for this file, migrates it through a manager, and
 * deletes it when a newer copy is restored. Upgrades leave the schema unchanged, and the DAO is
 * cached until close.
 */
package com.welravio.note.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welravio.note.dao.OldNoteBookDao;
import com.welravio.note.entity.OldNoteBook;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class OldDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "note_book.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 3;

    private static final String TAG = OldDatabaseHelper.class.getName();

    private OldNoteBookDao oldNoteBookDBDao;
    private Context context;

    public OldDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Opens the same single-table schema under another file name.
     */
    public OldDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
        /**
         * A table creation failure aborts the open by throwing.
         */
        @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "OldDatabaseHelper onCreate");
            TableUtils.createTable(connectionSource, OldNoteBook.class);
        } catch (SQLException e) {
            Log.e(OldDatabaseHelper.class.getName(), "OldDatabaseHelper Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Version changes are only logged, with no schema changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "OldDatabaseHelper onUpgrade");
    }

    /**
     * Returns null if the DAO constructor throws, and retries on the next call.
     */
    public OldNoteBookDao getOldNoteBookDao() {
        if (oldNoteBookDBDao == null) {
            try {
                oldNoteBookDBDao = new OldNoteBookDao(connectionSource);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return oldNoteBookDBDao;
    }

    @Override
    public void close() {
        super.close();
        oldNoteBookDBDao = null;
    }
}
