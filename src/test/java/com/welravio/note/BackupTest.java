/*
 * Robolectric tests of the diary database's life outside the app. They cover manual and automatic
 * backups to the SD card, recovery from a chosen backup, import of databases in the old note_books
 * format, start-up repair when the app database is missing or old, and the list of exported text
 * files. setUp logs a user in so that notes can be saved. The helpers build old-format files, read
 * list rows and open the import screen through the intent the backup screen starts. Every folder
 * is derived from the package name on the SD card, which AppTest mounts before each test.
 */
package com.welravio.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.note.entity.NoteBook;
import com.welravio.note.manager.NoteBookManager;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.ixlanix.core.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTest {

    /**
     * The package name, which is the root folder of every file the app keeps on the SD card.
     */
    private String pkg;

    @Before
    public void setUp() throws Exception {
        login();
        pkg = app.getPackageName();
    }

    private List<String> titles() throws Exception {
        List<String> titles = new ArrayList<String>();
        // Titles are taken from findNoteBookById for each note that findAllNoteBooks lists, so the
        // check goes through both lookups.
        for (NoteBook noteBook : app.getNoteBookManager().findAllNoteBooks(user.getId())) {
            titles.add(app.getNoteBookManager().findNoteBookById(noteBook.getId()).getTitle());
        }
        return titles;
    }

    private File backupFolder() throws Exception {
        return sdFile(pkg + app.getString(R.string.backup_database_path));
    }

    private String[] backups() throws Exception {
        // Sorted so that tests can compare names without depending on the order the file system
        // returns them in.
        String[] names = backupFolder().list();
        Arrays.sort(names);
        return names;
    }

    /** An old note_book database as the earlier versions wrote it. */
    private File oldDatabase(File file, String[]... rows) {
        // Parent folders are created so the file can be placed in a folder that does not exist
        // yet.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This is the old table layout. Mood and weather are left null in every row and the
        // version is set to 3. With no rows the table stays empty, which the import treats as a
        // file without diaries.
        db.execSQL("CREATE TABLE note_books (_id INTEGER PRIMARY KEY AUTOINCREMENT, _note_name VARCHAR, "
                + "_note_text VARCHAR, _note_time VARCHAR, _note_mood INTEGER, _note_weather INTEGER, "
                + "_note_bg VARCHAR, _font_style VARCHAR)");
        for (String[] row : rows) {
            // The bind arguments fill five columns in order: name, text, time, background and font
            // style. A null in the row stores NULL.
            db.execSQL("INSERT INTO note_books (_note_name, _note_text, _note_time, _note_bg, _font_style) "
                    + "VALUES (?, ?, ?, ?, ?)", row);
        }
        db.setVersion(3);
        db.close();
        return file;
    }

    private static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<String>();
        // Each row view is built with no recycled view, and its textView1 text is collected.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.add(((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.textView1))
                    .getText().toString());
        }
        return rows;
    }

    private static void tap(ListView listView, int position) {
        // The position also serves as the row id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    /**
     * The backup screen starts the import screen for both recovery and import, and the clicked row
     * decides the intent. The screen is built from that exact intent so its extras reach it.
     */
    private static ImportDiaryActivity importScreen(int rowId) {
        BackupRecoveryActivity backup = Robolectric.buildActivity(BackupRecoveryActivity.class).setup().get();
        backup.findViewById(rowId).performClick();
        Intent intent = shadowOf(backup).getNextStartedActivity();
        return Robolectric.buildActivity(ImportDiaryActivity.class, intent).setup().get();
    }

    @Test
    public void backupNowCopiesTheDatabaseUnderItsBackupName() throws Exception {
        note("备份前", "内容", "2026-01-01 10:00");
        BackupRecoveryActivity screen = Robolectric.buildActivity(BackupRecoveryActivity.class).setup().get();
        // The path shown is the package folder on the SD card with a trailing slash.
        assertEquals(SdCardUtils.getSdCardFilePath(pkg) + "/",
                ((TextView) screen.findViewById(R.id.backup_path_tv)).getText().toString());
        screen.findViewById(R.id.user_backup_ll).performClick();
        String[] names = backups();
        assertEquals(1, names.length);
        String day = DateUtils.formatDate(new Date(), "yyyyMMdd");
        // The name is diary_4_, then today's date with a six-digit time, an underscore, the
        // user-backup label and .db. The file size equals that of the app database.
        assertTrue(names[0], names[0].matches("diary_4_" + day + "\\d{6}_" + app.getString(R.string.user_backup) + "\\.db"));
        assertEquals(app.getDatabasePath("data.db").length(), new File(backupFolder(), names[0]).length());
        assertEquals(app.getString(R.string.handle_success, app.getString(R.string.user_backup)) + "：" + names[0],
                ShadowToast.getTextOfLatestToast());

        // With the card removed, the same click reports failure instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        screen.findViewById(R.id.user_backup_ll).performClick();
        assertEquals(app.getString(R.string.handle_fail, app.getString(R.string.user_backup)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoBackupSwitchIsStoredAndKeepsOneBackupADay() throws Exception {
        BackupRecoveryActivity screen = Robolectric.buildActivity(BackupRecoveryActivity.class).setup().get();
        // Sliding the switch to off is stored in the user at once.
        slide(screen, R.id.auto_backup_ll, false);
        assertFalse(app.getUserManager().findUser().isAutoBackUp());
        // A save that asks for a backup makes no folder while auto backup is off, so list()
        // returns null for the folder.
        app.getNoteBookManager().saveNoteBook(note("不备份", "内容", "2026-01-01 10:00"), true);
        assertEquals(null, backupFolder().list());

        // Auto backup is switched on only in the logged-in user object, and the next save already
        // backs up.
        user.setAutoBackUp(true);
        String auto = "_" + app.getString(R.string.auto_backup) + ".db";
        String day = DateUtils.formatDate(new Date(), "yyyyMMdd");
        // Two seeded auto backups: one from earlier today and one from another day.
        File earlierToday = new File(backupFolder(), "diary_4_" + day + "000000" + auto);
        File yesterday = new File(backupFolder(), "diary_4_20000101120000" + auto);
        FileUtils.copyFile("x", "UTF-8", earlierToday);
        FileUtils.copyFile("x", "UTF-8", yesterday);
        NoteBook noteBook = note("备份", "内容", "2026-01-02 10:00");
        app.getNoteBookManager().saveNoteBook(noteBook, true);
        // The save replaces today's earlier auto backup and keeps the other day's, so two files
        // remain. The delete that follows writes today's backup again instead of adding a third.
        assertFalse(earlierToday.exists());
        assertTrue(yesterday.exists());
        assertEquals(2, backups().length);
        app.getNoteBookManager().deleteNoteBook(noteBook, true);
        assertEquals(2, backups().length);
    }

    @Test
    public void recoveryRestoresTheChosenBackupAndRestartsTheApp() throws Exception {
        note("备份里的", "内容", "2026-01-01 10:00");
        File backup = app.getNoteBookManager().backUpDataBase(NoteBookManager.BACKUP.USER);
        // Modification times set far apart make the copy the newer file, and it is listed first.
        // old_note_book.db is not listed.
        backup.setLastModified(1000000000000L);
        File newer = new File(backupFolder(), "diary_4_20300101000000_" + app.getString(R.string.user_backup) + ".db");
        FileUtils.copyFile(backup, newer);
        newer.setLastModified(2000000000000L);
        FileUtils.copyFile("x", "UTF-8", new File(backupFolder(), "old_note_book.db"));
        // A note saved after the backup, which the recovery must remove.
        note("备份后的", "内容", "2026-01-02 10:00");

        ImportDiaryActivity screen = importScreen(R.id.user_recovery_ll);
        ListView listView = screen.findViewById(R.id.listView1);
        assertEquals(Arrays.asList(newer.getName(), backup.getName()), rows(listView));
        View row = listView.getAdapter().getView(1, null, listView);
        // The second line of each row shows the file size, ending in KB.
        assertTrue(((TextView) row.findViewById(R.id.textView2)).getText().toString().endsWith("KB"));

        // Row 1 is the real backup, restored once the dialog is confirmed.
        tap(listView, 1);
        confirm();
        assertEquals(app.getString(R.string.handle_success, app.getString(R.string.user_recovery)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries the restart value under the goto key, and only the note from
        // before the backup remains.
        assertEquals(BaseActivity.VALUE_GOTO_RESTART, restart.getStringExtra(BaseActivity.KEY_GOTO_STRING));
        assertEquals(Arrays.asList("备份里的"), titles());
    }

    @Test
    public void recoveryThatCannotReadTheBackupKeepsTheDiaries() throws Exception {
        note("现有的", "内容", "2026-01-01 10:00");
        File backup = app.getNoteBookManager().backUpDataBase(NoteBookManager.BACKUP.USER);
        ImportDiaryActivity screen = importScreen(R.id.user_recovery_ll);
        // The file is deleted after the list was built, so the row is still there but the restore
        // cannot read it. The failure toast appears and the app database keeps its one note.
        backup.delete();
        tap(screen.findViewById(R.id.listView1), 0);
        confirm();
        assertEquals(app.getString(R.string.handle_fail, app.getString(R.string.user_recovery)),
                ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_note_book"));
        db.close();
    }

    @Test
    public void selectModeDeletesTheCheckedFiles() throws Exception {
        File a = app.getNoteBookManager().backUpDataBase(NoteBookManager.BACKUP.USER);
        // An auto backup named with a later time sits beside the user backup, and both appear on
        // the recovery list.
        File b = new File(backupFolder(), "diary_4_20300101000000_" + app.getString(R.string.auto_backup) + ".db");
        FileUtils.copyFile(a, b);
        // After the recovery screen opens, its top bar's right button turns on select mode, which
        // shows a check box on each row.
        ImportDiaryActivity screen = importScreen(R.id.user_recovery_ll);
        ((TopBar) screen.findViewById(R.id.topBar1)).getRightBt().performClick();
        ListView listView = screen.findViewById(R.id.listView1);
        // The row is found by name so that the test does not rely on the list order.
        int index = rows(listView).indexOf(b.getName());
        listView.getAdapter().getView(index, null, listView).findViewById(R.id.checkBox1).performClick();
        // Checking one box puts a selected count of 1 in the title.
        assertEquals(app.getString(R.string.selected_items, 1),
                ((TopBar) screen.findViewById(R.id.topBar1)).getTitleTv().getText().toString());
        screen.findViewById(R.id.delete_btn).performClick();
        confirm();
        // Only the checked file is deleted, and the list is refreshed to the one that remains.
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(Arrays.asList(a.getName()), rows(listView));
    }

    @Test
    public void importAddsConvertedOldDiariesAndSkipsDuplicates() throws Exception {
        // A picture file on the SD card that the old diary points to, both inside its text and as
        // its background.
        File picture = sdFile("DCIM/p.png");
        FileUtils.copyFile("png", "UTF-8", picture);
        // The first row carries HTML markup, unicode escapes, two image tags and a font style. The
        // second row has no background and no font style.
        File old = oldDatabase(new File(backupFolder(), "note_book.db"),
                new String[] { "旧日记", "<p>第一行<br>第二行&nbsp;\\u4f60\\u597d<img src=\"file://" + picture.getPath()
                        + "\"><img src=\"12\"></p>", "2012-05-06 07:08:09", "file://" + picture.getPath(), "x;-65536" },
                new String[] { "另一篇", "正文", "2012-05-07 07:08:09", null, null });
        // An old-format file with no rows is added here, and below it a file in the current backup
        // naming, which the import list leaves out.
        oldDatabase(new File(backupFolder(), "empty.db"));
        FileUtils.copyFile("x", "UTF-8", new File(backupFolder(), "diary_4_20300101000000_a.db"));

        ImportDiaryActivity screen = importScreen(R.id.user_import_ll);
        ListView listView = screen.findViewById(R.id.listView1);
        List<String> rows = rows(listView);
        // Only the two old-format files are offered.
        assertEquals(2, rows.size());
        assertTrue(rows.contains("note_book.db") && rows.contains("empty.db"));

        tap(listView, rows.indexOf("note_book.db"));
        confirm();
        // The toast counts are 2, 2, 0 on the first import. On the second import both diaries are
        // already present and nothing is added, so the counts are 2, 0, 2.
        assertEquals(app.getString(R.string.success_import, 2, 2, 0), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), next(screen));
        String name = StringUtils.md5_16(picture.getPath()) + ".png";
        NoteBook imported = null;
        for (NoteBook noteBook : app.getNoteBookManager().findAllNoteBooks(user.getId())) {
            NoteBook full = app.getNoteBookManager().findNoteBookById(noteBook.getId());
            if ("旧日记".equals(full.getTitle())) {
                imported = full;
            }
        }
        // Each conversion can be read from the expected text. The break becomes a newline, the
        // non-breaking space a space, and the escapes their characters. The local image becomes a
        // [s image=...] tag named by the md5_16 of its path plus .png, and the other image ends as
        // a full-width question mark.
        assertEquals("第一行\n第二行 你好[s image=" + name + "]？", imported.getContent());
        // The number after the semicolon in the font style is read as an ARGB int, so -65536 comes
        // out as #ffff0000.
        assertEquals("#ffff0000", imported.getContentFontColor());
        assertEquals(name, imported.getBackground());
        assertEquals("2012-05-06 07:08:09", DateUtils.formatDate(imported.getNoteTime(), "yyyy-MM-dd HH:mm:ss"));
        assertEquals("开心", imported.getMood());
        // The picture is copied under images/big in the package folder, using that same name.
        assertTrue(sdFile(pkg + "/images/big/" + name).exists());

        tap(listView, rows.indexOf("note_book.db"));
        confirm();
        assertEquals(app.getString(R.string.success_import, 2, 0, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, titles().size());
        // The source file stays in place after the import.
        assertTrue(old.exists());

        tap(listView, rows.indexOf("empty.db"));
        confirm();
        // An empty old-format file reports that it has no diary.
        assertEquals(app.getString(R.string.backup_no_diary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startUpRestoresTheNewestBackupWhenThereIsNoDatabase() throws Exception {
        note("旧的", "内容", "2026-01-01 10:00");
        File older = app.getNoteBookManager().backUpDataBase(NoteBookManager.BACKUP.USER);
        note("新的", "内容", "2026-01-02 10:00");
        File newer = new File(backupFolder(), "diary_4_20300101000000_" + app.getString(R.string.auto_backup) + ".db");
        // The manager is destroyed before the database file is copied and then deleted.
        app.getNoteBookManager().destroy();
        // The newer auto backup gets both notes and the older user backup gets one. With data.db
        // gone, start-up restores the backup holding two notes and still goes on to login.
        FileUtils.copyFile(app.getDatabasePath("data.db"), newer);
        FileUtils.copyFile(older, new File(backupFolder(), older.getName()));
        app.getDatabasePath("data.db").delete();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(start));
        assertEquals(2, titles().size());
    }

    @Test
    public void startUpMovesInTheSdCardCopyOfTheDatabase() throws Exception {
        note("SD卡上的", "内容", "2026-01-01 10:00");
        app.getNoteBookManager().destroy();
        // A copy of the database at data/data.db in the package folder, with the app's own file
        // removed.
        File sdCopy = sdFile(pkg + "/data/data.db");
        FileUtils.copyFile(app.getDatabasePath("data.db"), sdCopy);
        app.getDatabasePath("data.db").delete();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(start));
        // Start-up moves the copy in and removes its folder, and the moved database keeps its
        // note.
        assertFalse(sdCopy.getParentFile().exists());
        assertEquals(Arrays.asList("SD卡上的"), titles());
    }

    @Test
    public void startUpMigratesTheOldDatabaseAndRenamesTheOldBackupFolder() throws Exception {
        // An old backup folder holding one file.
        File misspelt = sdFile(pkg + "/bak/datebase/");
        FileUtils.copyFile("x", "UTF-8", new File(misspelt, "kept.db"));
        // An old-format database in the app's database folder, where start-up looks for it.
        File oldFile = oldDatabase(app.getDatabasePath("note_book.db"),
                new String[] { "迁移的", "旧内容", "2011-01-02 03:04:05", null, null });

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The old folder is gone, and its file now sits in the backup folder.
        assertFalse(misspelt.exists());
        assertTrue(new File(backupFolder(), "kept.db").exists());
        assertEquals(LoginActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
        // The old database is converted and deleted, and a copy is kept as a backup whose name
        // ends with the upgrade-backup label.
        assertFalse(oldFile.exists());
        assertEquals(Arrays.asList("迁移的"), titles());
        boolean copied = false;
        for (String name : backups()) {
            copied |= name.endsWith("_" + app.getString(R.string.upgrade_backup) + ".db");
        }
        assertTrue(copied);
    }

    @Test
    public void exportedFilesAreListedNewestFirstOpenedAndDeleted() throws Exception {
        // Two text files with set modification times, plus a .db file that the export list does
        // not show.
        File folder = sdFile(pkg + app.getString(R.string.export_diary_path));
        File older = new File(folder, "旧.txt");
        File newer = new File(folder, "新.txt");
        FileUtils.copyFile("旧的内容", "UTF-8", older);
        FileUtils.copyFile("新的内容", "UTF-8", newer);
        older.setLastModified(1000000000000L);
        newer.setLastModified(2000000000000L);
        FileUtils.copyFile("x", "UTF-8", new File(folder, "other.db"));

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.export_add_ll).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        ExportDiaryActivity screen = Robolectric.buildActivity(ExportDiaryActivity.class, intent).setup().get();
        ListView listView = screen.findViewById(R.id.listView1);
        // The files are listed newest first by modification time.
        assertEquals(Arrays.asList("新.txt", "旧.txt"), rows(listView));

        tap(listView, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Opening a row starts a file viewer titled with the file name and showing the file's
        // text. Started without an intent, the viewer shows empty text.
        FileActivity file = Robolectric.buildActivity(FileActivity.class, open).setup().get();
        assertEquals("旧.txt", ((TopBar) file.findViewById(R.id.topBar1)).getTitleTv().getText().toString());
        assertEquals("旧的内容", ((TextView) file.findViewById(R.id.textView1)).getText().toString());
        FileActivity none = Robolectric.buildActivity(FileActivity.class).setup().get();
        assertEquals("", ((TextView) none.findViewById(R.id.textView1)).getText().toString());
        // A TopBar built in code also has its title view.
        assertNotNull(new TopBar(none).getTitleTv());

        ((TopBar) screen.findViewById(R.id.topBar1)).getRightBt().performClick();
        // Row 0 is the newer file, so deleting it leaves only the older one listed.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.checkBox1).performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        confirm();
        assertFalse(newer.exists());
        assertArrayEquals(new Object[] { "旧.txt" }, rows(listView).toArray());
    }
}
