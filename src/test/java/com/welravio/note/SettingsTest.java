/*
 * Checks that the settings screens store the user's choices and that other screens act on them.
 * Each test changes a setting through the UI, then reads the stored user back with storedUser()
 * rather than the in-memory user. It then builds the affected screen fresh, so that screen reads
 * the stored value. Covered are the display and password switches, the theme with its restart,
 * list grouping, default fonts with reset and cancel, and the SetQqActivity account, whose
 * password does not sit in the database as typed.
 */
package com.welravio.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravio.note.entity.User;
import com.welravio.note.view.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        login();
    }

    /**
     * Reads the user as stored, so assertions prove a choice was saved and not only shown.
     */
    private User storedUser() throws Exception {
        return app.getUserManager().findUser();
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

        // New screens read the stored user: the diary hides mood and weather and adds no links,
        // and with a remembered password the login screen hides the password field.
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals(View.GONE, diary.findViewById(R.id.eiv_mood).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.eiv_weather).getVisibility());
        assertEquals(0, ((EditText) diary.findViewById(R.id.eet_content)).getAutoLinkMask());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.pwd_et).getVisibility());

        // Switching remember-password back off is stored as well.
        slide(set, R.id.remember_pwd_ll, false);
        assertFalse(storedUser().isRememberPwd());
    }

    @Test
    public void nightThemeIsStoredAndUsedAfterTheRestart() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.AppThemeBtn01).performClick();
        // radio1 in the theme popup is the night theme.
        popupContent().findViewById(R.id.radio1).performClick();
        assertEquals(set.getString(R.string.theme_night), storedUser().getAppThemeName());
        Intent restart = shadowOf(set).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Choosing a theme restarts through HomeActivity, carrying the restart marker extra.
        assertEquals(BaseActivity.VALUE_GOTO_RESTART, restart.getStringExtra(BaseActivity.KEY_GOTO_STRING));

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The stored theme name decides the style a screen gets when it is created.
        assertEquals(R.style.AppNightTheme, more.getThemeResId());
        // Saving the default theme name switches new screens back to the light style.
        user.setAppThemeName(set.getString(R.string.theme_default));
        app.getUserManager().saveUser(user);
        assertEquals(R.style.AppLightTheme,
                Robolectric.buildActivity(MoreActivity.class).setup().get().getThemeResId());
    }

    @Test
    public void listGroupingIsStoredAndGroupsTheHomeList() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.listGroupBtn1).performClick();
        // radio2 in the grouping popup picks day grouping. The stored value is the pattern string,
        // while the button shows the group name.
        popupContent().findViewById(R.id.radio2).performClick();
        assertEquals(set.getString(R.string.head_group_day_pattern), storedUser().getListGroupPattern());
        assertEquals(set.getString(R.string.group_day),
                ((TextView) set.findViewById(R.id.listGroupBtn1)).getText().toString());

        // One diary is enough: the first child of the laid-out list is its day group header.
        note("按日", "", "2026-03-10 08:00");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View list = home.findViewById(R.id.listView1);
        layout(list, 480, 800);
        assertEquals("2026年03月10日",
                ((TextView) ((ViewGroup) list).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void defaultFontsAreStoredAndUsedByANewDiary() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.size_color_ll).performClick();
        assertEquals(SetFontActivity.class.getName(), next(set));

        SetFontActivity font = Robolectric.buildActivity(SetFontActivity.class).setup().get();
        SeekBar seekBar = font.findViewById(R.id.seekBar1);
        // onProgressChanged is called directly. The stored sizes show that size equals progress
        // plus 10: 20 gives a title of 30, and after radio1 switches to the content size, 4 gives
        // 14.
        font.onProgressChanged(seekBar, 20, true);
        font.findViewById(R.id.radio1).performClick();
        font.onProgressChanged(seekBar, 4, true);
        View picker = font.findViewById(R.id.color_picker_view);
        layout(picker, 360, 120);
        // Touching the laid-out picker at (240, 60) chooses the colour that is stored as
        // #ff0000ff.
        touch(picker, 240, 60);
        font.findViewById(R.id.btn_ok).performClick();
        assertTrue(font.isFinishing());

        User stored = storedUser();
        assertEquals(30f, stored.getDefaultTitleFontSize(), 0.01);
        assertEquals(14f, stored.getDefaultContentFontSize(), 0.01);
        assertEquals("#ff0000ff", stored.getDefaultContentFontColor());
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        // A new diary's editors take the stored defaults; the string #ff0000ff and the int
        // 0xff0000ff are the same ARGB value.
        assertEquals(30f, ((EditText) diary.findViewById(R.id.eet_title)).getTextSize(), 0.01);
        assertEquals(0xff0000ff, ((EditText) diary.findViewById(R.id.eet_content)).getCurrentTextColor());

        SetFontActivity reset = Robolectric.buildActivity(SetFontActivity.class).setup().get();
        ((TopBar) reset.findViewById(R.id.topBar1)).getRightBt().performClick();
        reset.findViewById(R.id.btn_ok).performClick();
        assertEquals(18f, storedUser().getDefaultTitleFontSize(), 0.01);
        assertEquals("#ff333333", storedUser().getDefaultContentFontColor());

        SetFontActivity cancelled = Robolectric.buildActivity(SetFontActivity.class).setup().get();
        cancelled.onProgressChanged((SeekBar) cancelled.findViewById(R.id.seekBar1), 30, true);
        // Cancel finishes without saving, so the title size stays 18.
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(18f, storedUser().getDefaultTitleFontSize(), 0.01);
    }

    @Test
    public void qqAccountIsCheckedStoredEncryptedAndShownAgain() throws Exception {
        BackupRecoveryActivity backup = Robolectric.buildActivity(BackupRecoveryActivity.class).setup().get();
        backup.findViewById(R.id.net_backup_ll).performClick();
        assertEquals(SetQqActivity.class.getName(), next(backup));

        SetQqActivity qq = Robolectric.buildActivity(SetQqActivity.class).setup().get();
        EditText qqEt = qq.findViewById(R.id.qq_et);
        EditText pwdEt = qq.findViewById(R.id.pwd_et);
        qqEt.setText("0123");
        pwdEt.setText("qqpass1");
        qq.findViewById(R.id.btn_ok).performClick();
        // 0123, four digits starting with 0, is rejected, while 123456789 passes below.
        assertEquals(qq.getString(R.string.qq_error), String.valueOf(qqEt.getError()));
        qqEt.setText("123456789");
        pwdEt.setText("");
        qq.findViewById(R.id.btn_ok).performClick();
        assertEquals(qq.getString(R.string.pwd_error), String.valueOf(pwdEt.getError()));
        // Neither rejected submit stores a QQ number.
        assertEquals(null, storedUser().getQq());

        pwdEt.setText("qqpass1");
        qq.findViewById(R.id.btn_ok).performClick();
        assertTrue(qq.isFinishing());
        assertEquals("123456789", storedUser().getQq());
        assertEquals("qqpass1", storedUser().getQqPwd());
        // Reads the raw column past the user manager. It must differ from the typed password,
        // while the manager returns the typed one, so the value is transformed on save and turned
        // back on read.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT qqPwd FROM t_user", null);
        cursor.moveToFirst();
        assertNotEquals("qqpass1", cursor.getString(0));
        cursor.close();
        db.close();

        // A fresh screen fills both fields from the stored user.
        SetQqActivity again = Robolectric.buildActivity(SetQqActivity.class).setup().get();
        assertEquals("123456789", ((EditText) again.findViewById(R.id.qq_et)).getText().toString());
        assertEquals("qqpass1", ((EditText) again.findViewById(R.id.pwd_et)).getText().toString());
    }
}
