package com.welravio.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welravio.note.common.MyApp;
import com.welravio.note.entity.NoteBook;
import com.welravio.note.entity.User;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.SdCardUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Date;

/**
 * The phone the tests run on: the SD card mounted, background tasks run at once, and helpers to
 * act on the app's screens as a user does.
 */
public abstract class AppTest {

    protected MyApp app;
    protected User user;

    @Before
    public void setUpPhone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    /** A registered user, logged in. */
    protected User login() throws Exception {
        user = new User();
        user.setRegisterTime(new Date());
        user.setPwd("abcd1234");
        user.setMobileNum("13800138000");
        app.getUserManager().saveUser(user);
        app.setLoginUser(user);
        return user;
    }

    /** A diary of the logged-in user, saved without a backup; time as "yyyy-MM-dd HH:mm". */
    protected NoteBook note(String title, String content, String time) throws Exception {
        NoteBook noteBook = new NoteBook();
        noteBook.setUser(user);
        noteBook.setTitle(title);
        noteBook.setContent(content);
        noteBook.setNoteTime(DateUtils.stringToDate(time, "yyyy-MM-dd HH:mm"));
        noteBook.setCreateTime(new Date());
        noteBook.setMood("开心");
        noteBook.setWeather("晴");
        noteBook.setTitleFontSize(18);
        noteBook.setTitleFontColor("#ff333333");
        noteBook.setContentFontSize(18);
        noteBook.setContentFontColor("#ff333333");
        app.getNoteBookManager().saveNoteBook(noteBook, false);
        return noteBook;
    }

    /** The class of the screen the activity started last, or null. */
    protected static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void answer(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected static View popupContent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A tap: down and up at one point. */
    protected static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Slides the switch of a settings row to its right end (on) or its left end (off). */
    protected static void slide(Activity activity, int barId, boolean on) {
        View slip = activity.findViewById(barId).findViewById(R.id.checkbox);
        slip.measure(0, 0);
        slip.layout(0, 0, slip.getMeasuredWidth(), slip.getMeasuredHeight());
        touch(slip, on ? 75 : 5, 5);
    }

    protected static File sdFile(String path) throws Exception {
        return new File(SdCardUtils.getSdCardFilePath(path));
    }
}
