/*
 * Decides at launch where the notes database comes from, then sends the user on to registration or
 * login. onCreate first renames a misspelled SD backup folder. It then tries, in order: restoring
 * the newest SD backup, copying a loose SD copy of data.db, or migrating the legacy database on a
 * background task. The migration path returns early and lets MyAsyncTask open LoginActivity when
 * it finishes. Every other path looks up the user, opens RegisterActivity or LoginActivity, starts
 * NoteService and finishes.
 */
package com.welravio.note;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welravio.note.common.Callback;
import com.welravio.note.common.DatabaseHelper;
import com.welravio.note.common.OldDatabaseHelper;
import com.welravio.note.entity.User;
import com.welravio.note.service.NoteService;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StartActivity extends BaseActivity {

    private static final String TAG = StartActivity.class.getName();
    private User user;
    private TextView msgTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

        // The rename runs first so that updateData below finds backups under the corrected folder
        // name.
        reErrorFileName();

        // Each step below is tried only if the one before it returned false. The legacy
        // note_book.db is deleted only after a loose SD copy of data.db has been moved in.
        if (!updateData()) {
            if (moveSdDataToSys()) { //复制SD卡数据库文件到系统目录
                // note_book.db 存在则删除该数据库
                File oldDataFile = getDatabasePath(OldDatabaseHelper.DATABASE_NAME);
                if (oldDataFile.exists()) {
                    oldDataFile.delete();
                }
            } else {
                if (updateOldDataBase()) {
                    // The migration task is now running and will open LoginActivity itself, so
                    // this path skips the normal routing below.
                    return;
                }
            }
        }

        setContentView(R.layout.activity_start);
        msgTv = (TextView) findViewById(R.id.msg_tv);
        msgTv.setText(getString(R.string.data_updating, 0));

        try {
            // If the lookup throws, user stays null and the user is sent to RegisterActivity.
            user = findUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (user == null) {
            startActivity(RegisterActivity.class);
        } else {
            startActivity(LoginActivity.class);
        }
        startService(new Intent(this, NoteService.class));
        finish();
    }

    /**
     * 更新系统目录下的数据库
     * @return 成功则返回true
     */
    private boolean updateData() {
        File sysDataFile = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        if (!sysDataFile.exists() && SdCardUtils.isExist()) {
            try {
                File filePath = SdCardUtils.createSdCardFile(getPackageName() + getString(R.string.backup_database_path), false);
                File[] files = filePath.listFiles(new MyFileFilter());
                if (files.length > 0) {
                    List<File> listFiles = Arrays.asList(files);
                    Collections.sort(listFiles, new FileComparator());
                    // After the descending sort, index 0 holds the name with the greatest key. For
                    // example, "p_20_a.db" comes before "p_19_b.db".
                    File sdFile = listFiles.get(0);
                    FileUtils.copyFile(sdFile, sysDataFile);
                    Log.i(TAG, "刷机后恢复数据成功:" + sdFile.getPath());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 把SD卡的备份文件 包名/data/data.db 复制到系统目录
     */
    private boolean moveSdDataToSys() {
        File sysDataFile = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        if (!sysDataFile.exists() && SdCardUtils.isExist()) {
            try {
                String filePath = SdCardUtils.getSdCardFilePath(getPackageName() + "/data/" + DatabaseHelper.DATABASE_NAME);
                File sdFile = new File(filePath);
                if (sdFile.exists()) {
                    FileUtils.copyFile(sdFile, sysDataFile);
                    FileUtils.deleteFile(sdFile.getParentFile());
                    Log.i(TAG, "复制data.db到系统目录:" + sdFile.getPath());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 升级2.88以前版本，更新旧数据库
     */
    private boolean updateOldDataBase() {
        File sysDataFile = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        File oldDataFile = getDatabasePath(OldDatabaseHelper.DATABASE_NAME);
        if (sysDataFile.exists() && oldDataFile.exists()) {
            try {
                user = findUser();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (user != null) {
                // The progress is shown on the start screen while the task runs.
                setContentView(R.layout.activity_start);
                msgTv = (TextView) findViewById(R.id.msg_tv);
                new MyAsyncTask().execute();
                Log.i(TAG, "升级2.88以前版本，数据");
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the SD folder bak/datebase/ to the name in backup_database_path when the old folder
     * exists. The return value reports whether a rename was attempted.
     */
    private boolean reErrorFileName() {
        try {
            if (SdCardUtils.isExist()) {
                File dateBaseFile = new File(SdCardUtils.getSdCardFilePath(getPackageName() + "/bak/datebase/"));
                if (dateBaseFile.exists()) {
                    String newPath = getString(R.string.backup_database_path);
                    Log.i(TAG, "重命名文件夹/bak/datebase/为" + newPath);
                    dateBaseFile.renameTo(new File(SdCardUtils.getSdCardFilePath(getPackageName() + newPath)));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Swallowing Back keeps the user on this screen while startup or migration is running.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Copies note_book.db to the SD backup folder under a name built from versionCode, a
     * yyyyMMddHHmmss stamp and the upgrade_backup string. It then migrates the data off the UI
     * thread and opens LoginActivity when done.
     */
    class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            /**********************先备份旧数据 start****************************/
            File oldDataFile = getDatabasePath(OldDatabaseHelper.DATABASE_NAME);
            try {
                File toFile = SdCardUtils.createSdCardFile(getPackageName() + getString(R.string.backup_database_path) +
                        ContextUtils.getPackageInfo(StartActivity.this).versionCode + "_" + DateUtils.formatDate(new Date(), "yyyyMMddHHmmss") +
                        "_" + getString(R.string.upgrade_backup) + ".db", false);
                FileUtils.copyFile(oldDataFile, toFile);
            } catch (Exception e) {
                // A failed backup is only logged, and the migration still goes ahead.
                e.printStackTrace();
            }
            /**********************先备份旧数据 end****************************/

            getOldNoteBookManager().updateOldNoteBooks(getNoteBookManager(), user, new Callback<Integer>() {
                @Override
                public void call(Integer... t) {
                    // Relays the first callback value as progress, which onProgressUpdate shows on
                    // the UI thread.
                    publishProgress(t[0]);
                }
            }, false, true);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            msgTv.setText(getString(R.string.data_updating, values[0]));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            startActivity(LoginActivity.class);
            finish();
        }
    }

    /**
     * Accepts only names that end in ".db" and start with the backup_database_name_prefix string
     * plus "_". This guarantees FileComparator always finds an underscore.
     */
    class MyFileFilter implements FileFilter {

        public MyFileFilter() {
        }

        @Override
        public boolean accept(File file) {
            if (file.getName().endsWith(".db")) {
                String start = getString(R.string.backup_database_name_prefix) + "_";
                if (file.getName().startsWith(start)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sorts newest first by the part of the name before the last "_". The comparison is lexical
     * string order, not numeric.
     */
    static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            String time1 = f1.getName().substring(0, f1.getName().lastIndexOf("_"));
            String time2 = f2.getName().substring(0, f2.getName().lastIndexOf("_"));
            return time2.compareTo(time1);
        }
    }
}
