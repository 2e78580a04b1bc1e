/*
 * Robolectric tests that drive DiaryActivity through its real views and then check view state,
 * toasts, dialogs, the rows kept by the note book manager and the files written under the sdFile
 * root. open() builds and fully starts the activity, either blank or paging over a list of stored
 * note ids. The click and popup helpers press buttons. pickResult() answers the activity request
 * that a button click left pending, so every call to it must follow a click that started an
 * activity for result. MediaProvider lets a content URI resolve to a real file path. Tests read
 * data back through stored() and only().
 */
package com.welravio.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravio.note.entity.NoteBook;
import com.welravio.note.view.EEditText;
import com.welravio.note.view.inputButton.EFontSize;
import com.welravio.note.view.popupButton.EImageView;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.StringUtils;

import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends AppTest {

    /**
     * JUnit runs this before every test, so each test starts after the inherited login() has run.
     */
    @Before
    public void setUp() throws Exception {
        login();
    }

    /**
     * With null ids no extras are added, which opens a blank new diary; otherwise index picks
     * which of the ids is shown first.
     */
    private static DiaryActivity open(String[] ids, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryActivity.class);
        if (ids != null) {
            intent.putExtra("KEY_NOTOBOOK_IDS", ids).putExtra("KEY_NOTOBOOK_INDEX", index);
        }
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be queried and clicked straight away.
        return Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();
    }

    private static EEditText title(Activity a) {
        return a.findViewById(R.id.eet_title);
    }

    private static EEditText content(Activity a) {
        return a.findViewById(R.id.eet_content);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Opens the more popup first, because the menu items exist only inside the popup content.
     */
    private static void more(Activity a, int id) {
        click(a, R.id.bt_more);
        popupContent().findViewById(id).performClick();
    }

    private List<NoteBook> stored() throws Exception {
        return app.getNoteBookManager().findAllNoteBooks(user.getId());
    }

    /**
     * Fails unless exactly one note is stored, then loads that note again by its id instead of
     * returning the list entry.
     */
    private NoteBook only() throws Exception {
        List<NoteBook> list = stored();
        assertEquals(1, list.size());
        return app.getNoteBookManager().findNoteBookById(list.get(0).getId());
    }

    /**
     * Writes an 80x60 PNG under DCIM in the sdFile root, creating the folder first, so pickers
     * have a real image file to copy.
     */
    private File picture(String name) throws Exception {
        File file = sdFile("DCIM/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void pickResult(DiaryActivity diary, File file) {
        pickResult(diary, Uri.fromFile(file));
    }

    private static void pickResult(DiaryActivity diary, Uri uri) {
        // Takes the pending request from the shadow, so a click must have started an activity for
        // result beforehand or this is null; receiveResult then delivers RESULT_OK with the URI as
        // the result data.
        Intent request = shadowOf(diary).getNextStartedActivityForResult().intent;
        shadowOf(diary).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A media provider whose rows name their files in the DATA column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can set the path on the instance Robolectric creates; it is read at
         * query time, so setting it after registration still works.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The row holds one value, so callers must ask for exactly one column; MatrixCursor
            // rejects a row whose length differs from its column count, and a null projection
            // leaves it with no columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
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
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void writeNewDiaryAndSaveIt() throws Exception {
        DiaryActivity diary = open(null, 0);
        assertEquals(View.VISIBLE, diary.findViewById(R.id.bt_save).getVisibility());
        EImageView mood = diary.findViewById(R.id.eiv_mood);
        EImageView weather = diary.findViewById(R.id.eiv_weather);
        // A blank diary starts with default mood and weather names and an 18-unit title.
        assertEquals("开心", mood.getImgName());
        assertEquals("晴", weather.getImgName());
        assertEquals(18f, title(diary).getTextSize(), 0.01);
        TextView time = diary.findViewById(R.id.etv_datetime);
        assertEquals(DateUtils.formatDate(new Date(), "yyyy-MM-dd"), time.getText().toString().substring(0, 10));

        mood.performClick();
        GridView moods = popupContent().findViewById(R.id.customGridView1);
        // Position 1 is bound into the view made for position 0, which checks that the adapter
        // rebinds a recycled view rather than keeping the old item.
        moods.getAdapter().getView(1, moods.getAdapter().getView(0, null, moods), moods).performClick();
        assertEquals("平静", mood.getImgName());
        mood.performClick();
        moods.getAdapter().getView(2, null, moods).performClick();
        assertEquals("难过", mood.getImgName());

        time.performClick();
        View picker = popupContent();
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(2025);
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(12);
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(25);
        ((NumberPicker) picker.findViewById(R.id.hour)).setValue(8);
        ((NumberPicker) picker.findViewById(R.id.min)).setValue(5);
        picker.findViewById(R.id.bt_ok).performClick();
        // The picker fields 2025, 12, 25, 8 and 5 come back zero-padded in the yyyy-MM-dd HH:mm
        // form.
        assertEquals("2025-12-25 08:05", time.getText().toString());

        title(diary).setText("第一篇");
        content(diary).setText("今天[s emoji=emoji_e415]好");
        // Two characters, the emoji tag counted as one and a final character give the count of 4.
        assertEquals(diary.getString(R.string.words_count, 4),
                ((TextView) diary.findViewById(R.id.tv_content_count)).getText().toString());
        click(diary, R.id.bt_save);

        assertEquals(View.VISIBLE, diary.findViewById(R.id.bt_modify).getVisibility());
        assertFalse(title(diary).isEditable());
        NoteBook saved = only();
        assertEquals("第一篇", saved.getTitle());
        assertEquals("难过", saved.getMood());
        assertEquals("晴", saved.getWeather());
        // Mood and date come from the popups above, while weather keeps its default because it was
        // never changed.
        assertEquals("2025-12-25 08:05", DateUtils.formatDate(saved.getNoteTime(), "yyyy-MM-dd HH:mm"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT title FROM t_note_book", null);
        cursor.moveToFirst();
        // The raw title column must not equal the plain title, so the manager keeps it in another
        // form and only its read methods return the plain text.
        assertNotEquals("第一篇", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void savingAnEmptyDiaryIsRefused() throws Exception {
        DiaryActivity diary = open(null, 0);
        click(diary, R.id.bt_save);
        // With neither title nor content the save is refused with a dialog, the save button stays
        // visible and no row is written.
        assertEquals(diary.getString(R.string.title_or_content_not_null),
                shadowOf(dialog()).getMessage().toString());
        assertEquals(View.VISIBLE, diary.findViewById(R.id.bt_save).getVisibility());
        assertEquals(0, stored().size());
    }

    @Test
    public void leavingWithUnsavedEditsAsksToSave() throws Exception {
        DiaryActivity diary = open(null, 0);
        content(diary).setText("留下的");
        click(diary, R.id.bt_cancel);
        assertEquals(diary.getString(R.string.diary_is_not_save), shadowOf(dialog()).getMessage().toString());
        // The positive answer saves the unsaved text and then finishes.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(diary.isFinishing());
        assertEquals("留下的", only().getContent().trim());

        DiaryActivity dropped = open(null, 0);
        content(dropped).setText("丢掉的");
        click(dropped, R.id.bt_cancel);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dropped.isFinishing());
        // The negative answer finishes without saving, so only the row kept by the first activity
        // remains.
        assertEquals(1, stored().size());
    }

    @Test
    public void existingDiaryOpensReadOnlyAndModifyUpdatesTheSameRow() throws Exception {
        NoteBook noteBook = note("旧标题", "旧内容", "2026-02-03 10:20");
        noteBook.setMood("生气");
        noteBook.setWeather("雨");
        noteBook.setTitleFontSize(24);
        noteBook.setTitleFontColor("#ffff0000");
        noteBook.setContentFontColor("#ff0000ff");
        noteBook.setBackground("sysback_2");
        app.getNoteBookManager().saveNoteBook(noteBook, false);
        DiaryActivity diary = open(new String[] { noteBook.getId() }, 0);
        // A stored note opens read-only with the save button gone, and every stored style field is
        // applied to the views.
        assertEquals(View.GONE, diary.findViewById(R.id.bt_save).getVisibility());
        assertFalse(title(diary).isEditable());
        assertEquals("旧标题", title(diary).getText().toString());
        assertEquals(24f, title(diary).getTextSize(), 0.01);
        assertEquals(0xffff0000, title(diary).getCurrentTextColor());
        assertEquals(0xff0000ff, content(diary).getCurrentTextColor());
        assertEquals("生气", ((EImageView) diary.findViewById(R.id.eiv_mood)).getImgName());
        assertEquals("雨", ((EImageView) diary.findViewById(R.id.eiv_weather)).getImgName());
        assertEquals("2026-02-03 10:20", ((TextView) diary.findViewById(R.id.etv_datetime)).getText().toString());
        // The background name is kept as the tag of the root layout, which the later background
        // tests read.
        assertEquals("sysback_2", diary.findViewById(R.id.main_ll).getTag());

        click(diary, R.id.bt_modify);
        assertTrue(title(diary).isEditable());
        title(diary).setText("新标题");
        content(diary).setText("新内容");
        click(diary, R.id.bt_save);
        NoteBook saved = only();
        // Modify then save updates the row that was opened instead of adding a new one, and keeps
        // fields that were not edited.
        assertEquals(noteBook.getId(), saved.getId());
        assertEquals("新标题", saved.getTitle());
        assertEquals("sysback_2", saved.getBackground());

        more(diary, R.id.export_bt);
        // The export is named after the current title and placed under the package folder and the
        // export path string, so it must show only the edited text.
        String text = FileUtils.file2String(sdFile(diary.getPackageName()
                + diary.getString(R.string.export_diary_path) + "/新标题.txt"), "UTF-8");
        assertTrue(text.contains("新标题") && text.contains("新内容") && !text.contains("旧"));
    }

    @Test
    public void previousAndNextPageThroughTheListedDiaries() throws Exception {
        String[] ids = { note("一", "a", "2026-03-03 10:00").getId(), note("二", "b", "2026-03-02 10:00").getId() };
        DiaryActivity diary = open(ids, 0);
        click(diary, R.id.bt_prev);
        // Index 0 has no previous note, so a toast appears and the title stays put; the last index
        // behaves the same way for next.
        assertEquals(diary.getString(R.string.not_prev), ShadowToast.getTextOfLatestToast());
        click(diary, R.id.bt_next);
        assertEquals("二", title(diary).getText().toString());
        click(diary, R.id.bt_next);
        assertEquals(diary.getString(R.string.not_next), ShadowToast.getTextOfLatestToast());
        click(diary, R.id.bt_prev);
        assertEquals("一", title(diary).getText().toString());
    }

    @Test
    public void aFlingPagesOneDiaryWhenSlidePageIsOn() throws Exception {
        user.setSlidePage(true);
        String[] ids = { note("一", "a", "2026-03-03 10:00").getId(), note("二", "b", "2026-03-02 10:00").getId(),
                note("三", "c", "2026-03-01 10:00").getId() };
        DiaryActivity diary = open(ids, 0);
        // One uptime value serves as the down time of all three events, so they read as a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        diary.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 5, 0));
        diary.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 5, 0));
        // The finger moves left from x 300 to x 60 in 40 ms at a steady y of 5, which must page
        // forward exactly one note, from index 0 to index 1.
        diary.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 5, 0));
        assertEquals("二", title(diary).getText().toString());
    }

    @Test
    public void fontButtonsChangeTheFocusedFieldAndAreStored() throws Exception {
        DiaryActivity diary = open(null, 0);
        title(diary).requestFocus();
        EFontSize fontSize = diary.findViewById(R.id.eFontSize1);
        fontSize.performClick();
        SeekBar seekBar = diary.findViewById(R.id.seekBar1);
        // The size applies to the focused field only: progress 14 gives the title 24 units while
        // the content keeps its default 18.
        fontSize.onProgressChanged(seekBar, 14, true);
        assertEquals(24f, title(diary).getTextSize(), 0.01);
        assertEquals(18f, content(diary).getTextSize(), 0.01);
        // In landscape the seek bar is replaced by a new one with a maximum of 30 that keeps
        // progress 14 and the same listener.
        fontSize.onScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        SeekBar turned = diary.findViewById(R.id.seekBar1);
        assertNotEquals(seekBar, turned);
        assertEquals(30, turned.getMax());
        assertEquals(14, turned.getProgress());
        assertEquals(fontSize, shadowOf(turned).getOnSeekBarChangeListener());

        click(diary, R.id.eFontColor1);
        View picker = diary.findViewById(R.id.color_picker_view);
        // The picker gets a 360x120 size so that touch positions map to colours; x 0 at mid height
        // gives opaque red.
        layout(picker, 360, 120);
        touch(picker, 0, 60);
        assertEquals(0xffff0000, title(diary).getCurrentTextColor());

        title(diary).setText("红色");
        click(diary, R.id.bt_save);
        NoteBook saved = only();
        assertEquals(24f, saved.getTitleFontSize(), 0.01);
        assertEquals("#ffff0000", saved.getTitleFontColor());
        // Reopening the saved note checks that the stored size and colour are applied on load, not
        // only kept in the row.
        DiaryActivity reopened = open(new String[] { saved.getId() }, 0);
        assertEquals(0xffff0000, title(reopened).getCurrentTextColor());
        assertEquals(24f, title(reopened).getTextSize(), 0.01);
    }

    @Test
    public void emojiTabsInsertTheChosenEmojiAsItsTag() throws Exception {
        DiaryActivity diary = open(null, 0);
        content(diary).requestFocus();
        click(diary, R.id.eInsertImage);
        ViewPager pager = diary.findViewById(R.id.viewPager1);
        ((RadioGroup) diary.findViewById(R.id.rib_2).getParent()).check(R.id.rib_2);
        layout(pager, 320, 160);
        GridView page = (GridView) pager.getChildAt(0);
        page.getAdapter().getView(0, null, page).performClick();
        page.getAdapter().getView(1, page.getAdapter().getView(0, null, page), page).performClick();
        String text = content(diary).getText().toString();
        // Each emoji goes into the focused content as a text tag and is drawn with an ImageSpan,
        // so the saved content starts with the tags.
        assertEquals("[s emoji=emoji_e030][s emoji=emoji_e032]", text);
        assertEquals(2, content(diary).getText().getSpans(0, text.length(), ImageSpan.class).length);
        click(diary, R.id.bt_save);
        assertTrue(only().getContent().startsWith("[s emoji=emoji_e030][s emoji=emoji_e032]"));
    }

    @Test
    public void photoTabsSetOrClearTheBackground() throws Exception {
        DiaryActivity diary = open(null, 0);
        content(diary).requestFocus();
        click(diary, R.id.eOtherBut);
        View root = diary.findViewById(R.id.main_ll);
        ((RadioGroup) diary.findViewById(R.id.radio1).getParent()).check(R.id.radio1);
        click(diary, R.id.system_photo_iv);
        GridView backs = diary.findViewById(R.id.gridView1);
        backs.getAdapter().getView(1, backs.getAdapter().getView(0, null, backs), backs).performClick();
        assertEquals("sysback_2", root.getTag());
        backs.getAdapter().getView(2, null, backs).performClick();
        assertEquals("sysback_3", root.getTag());

        ((RadioGroup) diary.findViewById(R.id.radio2).getParent()).check(R.id.radio2);
        View picker = diary.findViewById(R.id.color_picker_view);
        layout(picker, 360, 120);
        touch(picker, 120, 60);
        // On the same 360x120 picker, x 120 gives opaque green, stored as color_ followed by the
        // ARGB hex.
        assertEquals("color_#ff00ff00", root.getTag());

        content(diary).setText("绿色背景");
        click(diary, R.id.bt_save);
        assertEquals("color_#ff00ff00", only().getBackground());

        click(diary, R.id.bt_modify);
        // Clearing the background sets the tag to null, and saving then stores a null background.
        click(diary, R.id.clean_back_btn);
        assertNull(root.getTag());
        click(diary, R.id.bt_save);
        assertNull(only().getBackground());
    }

    @Test
    public void picturesVideosAudioAndTextFromOtherAppsAreInserted() throws Exception {
        DiaryActivity diary = open(null, 0);
        content(diary).requestFocus();
        String pkg = app.getPackageName();

        File photo = picture("a.png");
        click(diary, R.id.photo_iv);
        pickResult(diary, photo);
        // Picked media are copied under the package folder and named by md5_16 of the source path
        // plus its extension; a photo gets both a big and a small copy.
        String photoName = StringUtils.md5_16(photo.getPath()) + ".png";
        assertTrue(sdFile(pkg + "/images/big/" + photoName).exists());
        assertTrue(sdFile(pkg + "/images/small/" + photoName).exists());

        File video = sdFile("Movies/b.mp4");
        FileUtils.copyFile("video", "UTF-8", video);
        // The video arrives as a content URI that only this provider can resolve, through its
        // single column, to the file written above.
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        MediaProvider.path = video.getPath();
        click(diary, R.id.video_iv);
        pickResult(diary, Uri.parse("content://media.test/video/7"));
        String videoName = StringUtils.md5_16(video.getPath()) + ".mp4";
        assertTrue(sdFile(pkg + "/video/" + videoName).exists());

        File audio = sdFile("Music/c.mp3");
        FileUtils.copyFile("audio", "UTF-8", audio);
        click(diary, R.id.audio_iv);
        pickResult(diary, audio);

        File txt = sdFile("Download/d.txt");
        FileUtils.copyFile("文本内容", "UTF-8", txt);
        click(diary, R.id.txt_iv);
        // Peeking leaves the request in place, so pickResult below still consumes it after the
        // text/plain type is checked.
        assertEquals("text/plain", shadowOf(diary).peekNextStartedActivityForResult().intent.getType());
        pickResult(diary, txt);

        String text = content(diary).getText().toString();
        // Photo, video and audio become tags in the order picked, while the text file is inlined
        // as its plain content.
        assertEquals("[s image=" + photoName + "][s video=" + videoName + "][s audio="
                + StringUtils.md5_16(audio.getPath()) + ".mp3]文本内容", text);
        // Only the three media tags get an ImageSpan; the inlined text gets none.
        assertEquals(3, ((Spanned) content(diary).getText()).getSpans(0, text.length(), ImageSpan.class).length);

        File doc = sdFile("Download/e.doc");
        FileUtils.copyFile("doc", "UTF-8", doc);
        click(diary, R.id.photo_iv);
        // A .doc picked as a photo is rejected with a format error toast and the content is left
        // as it was.
        pickResult(diary, doc);
        assertEquals(diary.getString(R.string.file_format_error, diary.getString(R.string.photo)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(text, content(diary).getText().toString());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsInserted() throws Exception {
        // Built without extras, like open(null, 0), but the controller is kept so the activity can
        // be recreated.
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryActivity diary = controller.get();
        content(diary).requestFocus();
        click(diary, R.id.photo_take_iv);
        Intent request = shadowOf(diary).getNextStartedActivityForResult().intent;
        // The camera is given a content URI to write to, so the test plays the camera by writing a
        // PNG into it.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        OutputStream camera = app.getContentResolver().openOutputStream(output);
        camera.write(Files.readAllBytes(picture("camera.png").toPath()));
        camera.close();
        // Recreating before the result arrives checks that the pending output URI outlives the
        // activity; the result intent is empty because the image is already at that URI.
        diary = controller.recreate().get();
        content(diary).requestFocus();
        shadowOf(diary).receiveResult(request, Activity.RESULT_OK, new Intent());
        // The inserted tag is named by the last path segment of the output URI.
        assertEquals("[s image=" + output.getLastPathSegment() + "]", content(diary).getText().toString());
    }

    @Test
    public void aPictureCanBecomeTheBackground() throws Exception {
        DiaryActivity diary = open(null, 0);
        title(diary).requestFocus();
        click(diary, R.id.eOtherBut);
        File photo = picture("bg.png");
        // With the other panel open and the title focused, a picked photo becomes the background
        // tag instead of an inserted image.
        diary.findViewById(R.id.photo_iv).performClick();
        pickResult(diary, photo);
        assertEquals(StringUtils.md5_16(photo.getPath()) + ".png", diary.findViewById(R.id.main_ll).getTag());
    }

    @Test
    public void savingKeepsEveryMediaTagIntact() throws Exception {
        DiaryActivity diary = open(null, 0);
        content(diary).setText("[s image=a.png]\n[s image=b.png]\n尾");
        click(diary, R.id.bt_save);
        // Two image tags on separate lines followed by plain text must both be found again in the
        // stored content, in order.
        List<?> tags = EEditText.getTextSpan(0, only().getContent());
        assertEquals(2, tags.size());
        assertEquals("a.png", ((com.welravio.note.common.TextSpan) tags.get(0)).getValue());
        assertEquals("b.png", ((com.welravio.note.common.TextSpan) tags.get(1)).getValue());
    }

    @Test
    public void moreMenuSharesExportsAndDeletes() throws Exception {
        NoteBook noteBook = note("分享我", "内容", "2026-02-03 10:20");
        DiaryActivity diary = open(new String[] { noteBook.getId() }, 0);
        more(diary, R.id.share_bt);
        Intent chooser = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, with the title as subject and the
        // content in the text.
        assertEquals("分享我", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("内容"));

        more(diary, R.id.export_bt);
        String success = diary.getString(R.string.handle_success, diary.getString(R.string.export)) + "：";
        assertEquals(success + "分享我.txt", ShadowToast.getTextOfLatestToast());
        more(diary, R.id.export_bt);
        // A second export with the same title does not overwrite the first file but adds _1 to the
        // name.
        assertEquals(success + "分享我_1.txt", ShadowToast.getTextOfLatestToast());

        more(diary, R.id.delete_bt);
        // Confirming the delete finishes the activity and removes the only stored row.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(diary.isFinishing());
        assertEquals(0, stored().size());
    }
}
