/*
 * ORMLite open helper for data.db at schema version 4. A fresh install creates the Emoji, User and
 * NoteBook tables and seeds emoji rows from a bundled SQL asset. Older versions are brought
 * forward by adding t_user columns step by step. The three DAOs are created lazily, and close
 * clears them so a reopened helper builds new ones.
 */
package com.welravio.note.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welravio.note.dao.EmojiDao;
import com.welravio.note.dao.NoteBookDao;
import com.welravio.note.dao.UserDao;
import com.welravio.note.entity.Emoji;
import com.welravio.note.entity.NoteBook;
import com.welravio.note.entity.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "data.db";
    /**
     * Raising this number requires a matching oldVersion branch in onUpgrade.
     */
    public static final int DATABASE_VERSION = 4;
    private static final String TAG = DatabaseHelper.class.getName();
    private Context context;
    private UserDao userDao;
    private EmojiDao emojiDao;
    private NoteBookDao noteBookDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            TableUtils.createTable(connectionSource, Emoji.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, NoteBook.class);
            initEmoji();
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            // A table creation failure aborts database creation.
            throw new RuntimeException(e);
        } catch (IOException e) {
            // A seed failure is only logged, leaving the tables in place with no emoji rows.
            e.printStackTrace();
        }
    }

    /**
     * Runs each line of the asset as one raw SQL statement. A statement that fails is logged and
     * skipped, and the remaining lines still run.
     */
    private void initEmoji() throws IOException {
        InputStream is = context.getAssets().open("emoji/datas/init_emoji.sql");
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String sql;
        while ((sql = in.readLine()) != null) {
            try {
                getEmojiDao().executeRawNoArgs(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        in.close();
        is.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade oldVersion=" + oldVersion);
        // The branches are independent ifs, not else-if, so they build on each other. From version
        // 1 all three blocks run and add eleven columns; from version 3 only the last block runs.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE t_user ADD COLUMN isDiaryLine SMALLINT DEFAULT(1)");
            db.execSQL("ALTER TABLE t_user ADD COLUMN isAutoLink SMALLINT DEFAULT(1)");
            db.execSQL("ALTER TABLE t_user ADD COLUMN isDiaryMood SMALLINT DEFAULT(1)");
            db.execSQL("ALTER TABLE t_user ADD COLUMN isDiaryWeather SMALLINT DEFAULT(1)");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE t_user ADD COLUMN listGroupPattern VARCHAR");
            db.execSQL("ALTER TABLE t_user ADD COLUMN isShowPwdHint SMALLINT DEFAULT(0)");
            db.execSQL("ALTER TABLE t_user ADD COLUMN isAutoBackUp SMALLINT DEFAULT(1)");
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE t_user ADD COLUMN appThemeName VARCHAR DEFAULT('默认样式')");
            db.execSQL("ALTER TABLE t_user ADD COLUMN isSlidePage SMALLINT DEFAULT(1)");
            db.execSQL("ALTER TABLE t_user ADD COLUMN qq VARCHAR DEFAULT NULL");
            db.execSQL("ALTER TABLE t_user ADD COLUMN qqPwd VARCHAR DEFAULT NULL");
        }
    }

    /**
     * A DAO constructor failure leaves the field null, so the getter returns null and tries again
     * on the next call. The same holds for the other two getters.
     */
    public UserDao getUserDao() {
        if (userDao == null) {
            try {
                userDao = new UserDao(connectionSource);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return this.userDao;
    }

    public EmojiDao getEmojiDao() {
        if (emojiDao == null) {
            try {
                emojiDao = new EmojiDao(connectionSource);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return this.emojiDao;
    }

    public NoteBookDao getNoteBookDao() {
        if (noteBookDao == null) {
            try {
                noteBookDao = new NoteBookDao(connectionSource);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return this.noteBookDao;
    }

    @Override
    public void close() {
        super.close();
        userDao = null;
        emojiDao = null;
        noteBookDao = null;
    }
}
