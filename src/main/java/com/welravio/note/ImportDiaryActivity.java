/*
 * Lists the backup `.db` files in the app's backup folder on external storage, newest first, and
 * acts on one the user taps. In recovery mode it copies the file over the live database and
 * restarts the app; in import mode it reads old diaries from it in a background task with a
 * progress dialog. A delete mode, entered from the top bar's right button, shows per-row
 * checkboxes and a select-all box, and the selection is kept in the adapter. The `type` extra must
 * be set before the list or title is built, because the file filter and the title both read it.
 */
package com.welravio.note;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.note.common.Callback;
import com.welravio.note.common.MyToast;
import com.welravio.note.common.DatabaseHelper;
import com.welravio.note.entity.User;
import com.welravio.note.view.MyCheckBox;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.ixlanix.core.view.adapter.ListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImportDiaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String FILE_TYPE = ".db";
    private static final String TYPE_KEY = "type_key";
    private TopBar topBar;
    private TextView backupPathTv;
    private ListView listView;
    private MyCheckBox deleteCB;
    private ItemCbOnCheckedChangeListener itemCbOnCheckedChangeListener;
    private ListAdapter<File> stringAdapter;
    private List<File> listAdapterData = new ArrayList<File>();
    private String filePath;
    private LinearLayout deleteLL;
    private Button deleteBtn;
    private Button cancelBtn;
    private String type;

    /**
     * Passes the enum by `name()`, so `type` is later matched against `TYPE.*.name()` strings, not
     * enum values.
     */
    public static void callMe(Context context, TYPE type) {
        context.startActivity(new Intent(context, ImportDiaryActivity.class).putExtra(TYPE_KEY, type.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_old_data);

        topBar = (TopBar) this.findViewById(R.id.topBar1);
        backupPathTv = (TextView) this.findViewById(R.id.backup_path_tv);

        listView = (ListView) this.findViewById(R.id.listView1);
        // The select-all box is inflated on its own, not taken from the layout; `showDelete` puts
        // it into the top bar in place of the right button.
        deleteCB = (MyCheckBox) ContextUtils.inflateView(this, R.layout.default_checkbox, null);
        stringAdapter = new ListAdapter<File>(this, listAdapterData, R.layout.file_list_item, new FileCall());
        itemCbOnCheckedChangeListener = new ItemCbOnCheckedChangeListener();

        // 删除
        deleteLL = (LinearLayout) this.findViewById(R.id.delete_ll);
        deleteBtn = (Button) this.findViewById(R.id.delete_btn);
        cancelBtn = (Button) this.findViewById(R.id.cancel_btn);

        topBar.getRightBt().setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        listView.setAdapter(stringAdapter);
        listView.setOnItemClickListener(this);
        deleteCB.setOnCheckedChangeListener(new DeleteCbOnCheckedChangeListener());

        deleteCB.setVisibility(View.GONE);

        // Runs last, because `refreshListData` and `refreshTitle` need the adapter, views and
        // listeners set up above.
        initData();

    }

    private void initData() {
        // type
        type = getIntent().getStringExtra(TYPE_KEY);
        // `type` drives the file filter, the title and the tap action, so it must be read before
        // `refreshListData`.
        if (type.equals(TYPE.RECOVERY.name())) {
            topBar.getTitleTv().setText(R.string.user_recovery);
        } else {
            topBar.getTitleTv().setText(R.string.user_import);
        }

        // If the backup path cannot be resolved, the exception is only printed and the list stays
        // empty.
        try {
            // filePath
            filePath = SdCardUtils.getSdCardFilePath(this.getPackageName() + getString(R.string.backup_database_path));
            backupPathTv.setText(filePath);

            showDelete(false);
            refreshListData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the checks and the select-all box before reloading, because checks are stored by row
     * position and would point at other files once the list is rebuilt.
     */
    private void refreshListData() {
        listAdapterData.clear();
        stringAdapter.checkedAll(false);
        deleteCB.setChecked(false);
        refreshTitle();

        File file = new File(filePath);
        // `listFiles` gives null when the folder is missing or unreadable; the list then stays
        // empty.
        File[] files = file.listFiles(new MyFileFilter());

        if (files != null) {

            Arrays.sort(files, new CompratorByLastModified());

            for (File file2 : files) {
                listAdapterData.add(file2);
            }

            stringAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Keeps `.db` files, then splits them on the backup prefix plus `_`. For example,
     * `<prefix>_1.db` is shown only in recovery mode, while `old.db` is shown only in import mode.
     */
    class MyFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {

            boolean flag = pathname.getName().endsWith(FILE_TYPE);
            if (flag) {
                if (type.equals(TYPE.RECOVERY.name())) {
                    flag = pathname.getName().startsWith(getString(R.string.backup_database_name_prefix) + "_");
                } else {
                    flag = !pathname.getName().startsWith(getString(R.string.backup_database_name_prefix) + "_");
                }
            }

            return flag;
        }
    }

    /**
     * Sorts newest first: if `o1` was modified at 2000 and `o2` at 1000, diff is 1000 > 0, so -1
     * puts `o1` ahead.
     */
    static class CompratorByLastModified implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            long diff = o1.lastModified() - o2.lastModified();
            return diff > 0 ? -1 : (diff == 0 ? 0 : 1);
        }
    }

    class FileCall implements ListAdapter.Call<File> {
        @Override
        public void callView(View convertView, int position, File data) {
            boolean flag = false;
            ((TextView) convertView.findViewById(R.id.textView1)).setText(data.getName());

            String filetime = DateUtils.formatDate(data.lastModified(), getString(R.string.file_time_pattern));
            String fileSize = FileUtils.formetFileSize(data.length());
            ((TextView) convertView.findViewById(R.id.textView2)).setText(filetime + " " + fileSize);

            MyCheckBox cb = (MyCheckBox) convertView.findViewById(R.id.checkBox1);
            // The row position is stored as the tag so `ItemCbOnCheckedChangeListener` knows which
            // adapter entry to toggle.
            cb.setTag(position);
            cb.setOnCheckedChangeListener(itemCbOnCheckedChangeListener);

            // Delete mode is read from the select-all box's visibility. In that mode the arrow
            // image is hidden and the row checkbox mirrors the adapter's checked state.
            if (MyCheckBox.VISIBLE == deleteCB.getVisibility()) {
                convertView.findViewById(R.id.imageView3).setVisibility(View.GONE);
                cb.setVisibility(View.VISIBLE);

                flag = stringAdapter.isChecked(position);
                // Setting the box from code fires the listener, but that listener acts only when
                // `isByUser()` is true, so rebinding a row does not change the selection.
                cb.setChecked(flag);
            } else {
                convertView.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
                cb.setVisibility(View.GONE);
                cb.setChecked(flag);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps open a file only outside delete mode; while checkboxes are shown, a row tap does
        // nothing here.
        if (MyCheckBox.GONE == deleteCB.getVisibility()) {

            TextView tv = TextView.class.cast(view.findViewById(R.id.textView1));
            String fileNameString = tv.getText().toString();

            // The path is built by string concatenation, so `filePath` must already end with a
            // separator to name a file inside the backup folder.
            final String filePathString = this.filePath + fileNameString;

            // 导入提示
            String msg = getString(R.string.is_import, fileNameString);
            int okId = R.string.import_str; // 导入

            if (this.type.equals(TYPE.RECOVERY.name())) {
                msg = getString(R.string.is_recovery, fileNameString);
                okId = R.string.recovery_str; // 还原
            }

            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(okId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (ImportDiaryActivity.this.type.equals(TYPE.RECOVERY.name())) {

                        // 相当于把data.db文件，覆盖回系统
                        File sysDataFile = ImportDiaryActivity.this.getDatabasePath(DatabaseHelper.DATABASE_NAME);
                        // The backup is copied beside data.db first, so a failed copy leaves the
                        // current database in place.
                        File tmpDataFile = new File(sysDataFile.getPath() + ".tmp");

                        // The old database is removed only after the copy has fully succeeded; it
                        // is then replaced by renaming the temporary file.
                        try {

                            FileUtils.copyFile(new File(filePathString), tmpDataFile);

                            if (sysDataFile.exists()) {
                                sysDataFile.delete();
                            }
                            tmpDataFile.renameTo(sysDataFile);

                            // 成功提示
                            MyToast.showToast(ImportDiaryActivity.this, getString(R.string.handle_success, getString(R.string.user_recovery)));

                            // The activity is finished and then restarted so the app reloads from
                            // the newly placed database.
                            ImportDiaryActivity.this.finish();

                            // 重新加载程序
                            ImportDiaryActivity.this.reStartActivity();

                        } catch (IOException e) {
                            // Removes the partial temporary copy; the live database has not been
                            // touched at this point.
                            tmpDataFile.delete();
                            MyToast.showToast(ImportDiaryActivity.this, getString(R.string.handle_fail, getString(R.string.user_recovery)));
                        }

                    } else {

                        // 执行异步任务
                        new MyImportAsyncTask(filePathString).execute();
                    }

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();

        }

    }

    /**
     * Imports diaries from the chosen file off the UI thread. Progress counts arrive through the
     * callback and are shown in a progress dialog that cannot be cancelled. The result array is
     * used as the format arguments of the success message.
     */
    class MyImportAsyncTask extends AsyncTask<Void, Integer, Integer[]> {
        private ProgressDialog progressDialog;
        private String dbPath;

        public MyImportAsyncTask(String dbPath) {
            this.dbPath = dbPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImportDiaryActivity.this);
            progressDialog.setMessage(getString(R.string.data_updating, 0));
            // The dialog cannot be cancelled, so the user stays on this screen until
            // `onPostExecute` dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer[] doInBackground(Void... params) {

            User user = getLoginUser();

            if (user == null) {
                // A null result leads `onPostExecute` to show the no-diary message.
                return null;
            }

            return getOldNoteBookManager().updateOldNoteBooks(getNoteBookManager(), dbPath, user, new Callback<Integer>() {
                @Override
                public void call(Integer... t) {
                    // Only the first callback value is published as progress; `onProgressUpdate`
                    // puts it into the dialog text.
                    publishProgress(t[0]);
                }
            }, false, false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(getString(R.string.data_updating, values[0]));
        }

        @Override
        protected void onPostExecute(Integer[] result) {
            progressDialog.dismiss();
            // 导入0条给提示
            if (result != null && result[0] > 0) {
                MyToast.showToast(ImportDiaryActivity.this, getString(R.string.success_import, (Object[])result));
                startActivity(HomeActivity.class);
            } else {
                MyToast.showToast(ImportDiaryActivity.this, getString(R.string.backup_no_diary));
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.delete_btn:
            // 删除按钮
            deleteSeleted();
            break;
        case R.id.cancel_btn:
            // 取消按钮
            showDelete(false);
            break;
        case R.id.bt_right:
            // 右按钮
            showDelete(true);
            break;
        }
    }

    /**
     * Switches between normal and delete mode. It swaps the top bar's right-hand view, sets
     * checkbox visibility, clears every check and rebuilds the title. Because `FileCall` reads the
     * select-all box's visibility, that visibility is set before the adapter is told to rebind.
     */
    private void showDelete(boolean isShow) {
        topBar.getRightLL().removeAllViews();

        // 全选按钮
        deleteCB.setVisibility(isShow ? View.VISIBLE : View.GONE);
        deleteCB.setChecked(false);
        // The right-hand area is emptied first, so it holds either the select-all box or the right
        // button, never both.
        topBar.getRightLL().addView(isShow ? deleteCB : topBar.getRightBt());

        // 显示选择框
        stringAdapter.notifyDataSetChanged();

        // 底部显示删除按钮
        deleteLL.setVisibility(isShow ? View.VISIBLE : View.GONE);
        stringAdapter.checkedAll(false);
        refreshTitle();
    }

    /**
     * Turns the adapter's checked positions into files; it must run before `refreshListData`,
     * which clears both the list and the checks.
     */
    private List<File> getCheckedFiles() {

        List<File> files = new ArrayList<File>();

        for (int position : stringAdapter.getCheckedPositions()) {
            File file = listAdapterData.get(position);
            files.add(file);
        }

        return files;

    }

    /**
     * The confirmation shows how many rows are checked. On confirm, the files are collected first,
     * deleted, the list reloaded, and then delete mode is left.
     */
    private void deleteSeleted() {

        new AlertDialog.Builder(this).setMessage(getString(R.string.is_do_selected, getString(R.string.delete), stringAdapter.getCheckedSize(), getString(R.string.backup_data)))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        List<File> files = getCheckedFiles();

                        for (File file : files) {
                            // The return value of `delete` is not checked; the reload that follows
                            // shows whichever files remain.
                            file.delete();
                        }

                        refreshListData();

                        showDelete(false);

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    /**
     * Applies the select-all box to every row, but only for user taps.
     * `ItemCbOnCheckedChangeListener` sets this box from code, and that must not check or clear
     * all rows.
     */
    class DeleteCbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (MyCheckBox.class.cast(buttonView).isByUser()) {
                stringAdapter.checkedAll(isChecked);
                stringAdapter.notifyDataSetChanged();
                refreshTitle();
            }

        }

    }

    /**
     * Toggles one row's check by its tagged position and keeps the select-all box in step. For
     * example, with 3 files, checking the third makes the checked size 3, which equals the list
     * size, so select-all turns on. Any uncheck turns it off.
     */
    class ItemCbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyCheckBox myCheckBox = MyCheckBox.class.cast(buttonView);

            if (myCheckBox.isByUser()) {
                stringAdapter.checked((Integer) myCheckBox.getTag(), isChecked);
                if (isChecked) {
                    if (listAdapterData.size() == stringAdapter.getCheckedSize()) {
                        deleteCB.setChecked(true);
                    }
                } else {
                    deleteCB.setChecked(false);
                }

                refreshTitle();
            }

        }

    }

    /**
     * Outside delete mode the title names the mode. In delete mode it shows the checked count, and
     * the delete button is enabled only when that count is above 0.
     */
    private void refreshTitle() {
        String str = getString(R.string.user_import);
        if (type.equals(TYPE.RECOVERY.name())) {
            str = getString(R.string.user_recovery);
        }

        deleteBtn.setEnabled(false);
        // 显示选择数量
        if (View.VISIBLE == deleteCB.getVisibility()) {
            int size = stringAdapter.getCheckedSize();
            str = getString(R.string.selected_items, size);

            if (size > 0) {
                deleteBtn.setEnabled(true);
            }
        }

        topBar.getTitleTv().setText(str);
    }

    /**
     * Carried through the intent as `name()` and compared as a string throughout the activity.
     */
    enum TYPE {
        IMPORT, RECOVERY
    }

}
