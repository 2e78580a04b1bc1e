package com.welravio.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravio.note.common.MyApp;
import com.welravio.note.entity.NoteBook;
import com.welravio.note.entity.User;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MyApp app;
    private User user;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (MyApp) RuntimeEnvironment.getApplication();
        user = new User();
        user.setRegisterTime(new Date());
        user.setPwd("abcd1234");
        app.getUserManager().saveUser(user);
        app.setLoginUser(user);
    }

    private User storedUser() throws Exception {
        return app.getUserManager().findUser();
    }

    private static void touch(View view, float x) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Slides the switch of a settings row on (to its right end) or off (to its left end). */
    private static void slide(Activity activity, int barId, boolean on) {
        touch(activity.findViewById(barId).findViewById(R.id.checkbox), on ? 75 : 5);
    }

    private static View popupContent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void switchesStoreTheUsersChoiceAndTakeEffect() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        slide(set, R.id.show_diarymood_ll, false);
        slide(set, R.id.show_diaryweather_ll, false);
        slide(set, R.id.show_diarylink_ll, false);
        slide(set, R.id.show_diaryline_ll, false);
        slide(set, R.id.remember_pwd_ll, true);
        slide(set, R.id.show_pwd_hint_ll, true);
        slide(set, R.id.slide_page_ll, true);
        User stored = storedUser();
        assertFalse(stored.isDiaryMood());
        assertFalse(stored.isDiaryWeather());
        assertFalse(stored.isAutoLink());
        assertFalse(stored.isDiaryLine());
        assertTrue(stored.isRememberPwd());
        assertTrue(stored.isShowPwdHint());
        assertTrue(stored.isSlidePage());

        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals(View.GONE, diary.findViewById(R.id.eiv_mood).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.eiv_weather).getVisibility());
        assertEquals(0, ((EditText) diary.findViewById(R.id.eet_content)).getAutoLinkMask());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.pwd_et).getVisibility());

        slide(set, R.id.remember_pwd_ll, false);
        assertFalse(storedUser().isRememberPwd());
    }

    @Test
    public void nightThemeIsStoredAndUsedAfterTheRestart() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.AppThemeBtn01).performClick();
        popupContent().findViewById(R.id.radio1).performClick();
        assertEquals(set.getString(R.string.theme_night), storedUser().getAppThemeName());
        Intent restart = shadowOf(set).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(BaseActivity.VALUE_GOTO_RESTART, restart.getStringExtra(BaseActivity.KEY_GOTO_STRING));

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(R.style.AppNightTheme, more.getThemeResId());
        user.setAppThemeName(set.getString(R.string.theme_default));
        app.getUserManager().saveUser(user);
        assertEquals(R.style.AppLightTheme,
                Robolectric.buildActivity(MoreActivity.class).setup().get().getThemeResId());
    }

    @Test
    public void listGroupingIsStoredAndGroupsTheHomeList() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.listGroupBtn1).performClick();
        popupContent().findViewById(R.id.radio2).performClick();
        assertEquals(set.getString(R.string.head_group_day_pattern), storedUser().getListGroupPattern());
        assertEquals(set.getString(R.string.group_day),
                ((TextView) set.findViewById(R.id.listGroupBtn1)).getText().toString());

        NoteBook noteBook = new NoteBook();
        noteBook.setUser(user);
        noteBook.setTitle("按日");
        noteBook.setContent("");
        noteBook.setMood("开心");
        noteBook.setWeather("晴");
        noteBook.setCreateTime(new Date());
        noteBook.setNoteTime(DateUtils.stringToDate("2026-03-10 08:00", "yyyy-MM-dd HH:mm"));
        app.getNoteBookManager().saveNoteBook(noteBook, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View list = home.findViewById(R.id.listView1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("2026年03月10日",
                ((TextView) ((ViewGroup) list).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void defaultFontsAreStoredAndUsedByANewDiary() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.size_color_ll).performClick();
        assertEquals(SetFontActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        SetFontActivity font = Robolectric.buildActivity(SetFontActivity.class).setup().get();
        SeekBar seekBar = font.findViewById(R.id.seekBar1);
        font.onProgressChanged(seekBar, 20, true);
        font.findViewById(R.id.radio1).performClick();
        font.onProgressChanged(seekBar, 4, true);
        View picker = font.findViewById(R.id.color_picker_view);
        picker.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 360, 120);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 60, 0));
        font.findViewById(R.id.btn_ok).performClick();
        assertTrue(font.isFinishing());

        User stored = storedUser();
        assertEquals(30f, stored.getDefaultTitleFontSize(), 0.01);
        assertEquals(14f, stored.getDefaultContentFontSize(), 0.01);
        assertEquals("#ff0000ff", stored.getDefaultContentFontColor());
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals(30f, ((EditText) diary.findViewById(R.id.eet_title)).getTextSize(), 0.01);
        assertEquals(0xff0000ff, ((EditText) diary.findViewById(R.id.eet_content)).getCurrentTextColor());

        SetFontActivity reset = Robolectric.buildActivity(SetFontActivity.class).setup().get();
        ((TopBar) reset.findViewById(R.id.topBar1)).getRightBt().performClick();
        reset.findViewById(R.id.btn_ok).performClick();
        assertEquals(18f, storedUser().getDefaultTitleFontSize(), 0.01);
        assertEquals("#ff333333", storedUser().getDefaultContentFontColor());

        SetFontActivity cancelled = Robolectric.buildActivity(SetFontActivity.class).setup().get();
        cancelled.onProgressChanged((SeekBar) cancelled.findViewById(R.id.seekBar1), 30, true);
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(18f, storedUser().getDefaultTitleFontSize(), 0.01);
    }

    @Test
    public void qqAccountIsCheckedStoredEncryptedAndShownAgain() throws Exception {
        BackupRecoveryActivity backup = Robolectric.buildActivity(BackupRecoveryActivity.class).setup().get();
        backup.findViewById(R.id.net_backup_ll).performClick();
        assertEquals(SetQqActivity.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());

        SetQqActivity qq = Robolectric.buildActivity(SetQqActivity.class).setup().get();
        EditText qqEt = qq.findViewById(R.id.qq_et);
        EditText pwdEt = qq.findViewById(R.id.pwd_et);
        qqEt.setText("0123");
        pwdEt.setText("qqpass1");
        qq.findViewById(R.id.btn_ok).performClick();
        assertEquals(qq.getString(R.string.qq_error), String.valueOf(qqEt.getError()));
        qqEt.setText("123456789");
        pwdEt.setText("");
        qq.findViewById(R.id.btn_ok).performClick();
        assertEquals(qq.getString(R.string.pwd_error), String.valueOf(pwdEt.getError()));
        assertEquals(null, storedUser().getQq());

        pwdEt.setText("qqpass1");
        qq.findViewById(R.id.btn_ok).performClick();
        assertTrue(qq.isFinishing());
        assertEquals("123456789", storedUser().getQq());
        assertEquals("qqpass1", storedUser().getQqPwd());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT qqPwd FROM t_user", null);
        cursor.moveToFirst();
        assertNotEquals("qqpass1", cursor.getString(0));
        cursor.close();
        db.close();

        SetQqActivity again = Robolectric.buildActivity(SetQqActivity.class).setup().get();
        assertEquals("123456789", ((EditText) again.findViewById(R.id.qq_et)).getText().toString());
        assertEquals("qqpass1", ((EditText) again.findViewById(R.id.pwd_et)).getText().toString());
    }
}
