/*
 * Robolectric tests that drive the account screens as a user would: registration with its field
 * checks, login with and without a remembered password, the forgotten-password path into
 * re-registration, and a changed registration that restarts the app. Each test seeds a user
 * through storeUser or the register screen, clicks views with performClick, and follows navigation
 * through next from AppTest, which returns the class of the screen last started or null. When its
 * extras matter, a follow-up screen is built from that started intent itself.
 */
package com.welravio.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravio.note.entity.User;
import com.welravio.note.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Saves a complete user straight through the user manager, skipping the register screen. The
     * two flags choose whether the login screen fills in the password and shows the hint. Its
     * password, question and answer are the values the tests below type or expect.
     */
    private User storeUser(boolean remember, boolean showHint) throws Exception {
        User user = new User();
        user.setRegisterTime(new Date());
        user.setPwd("abcd1234");
        user.setPwdHint("生日");
        user.setMobileNum("13800138000");
        user.setQuestion("我的小学？");
        user.setAnswer("实验小学");
        user.setRememberPwd(remember);
        user.setShowPwdHint(showHint);
        app.getUserManager().saveUser(user);
        return user;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the five register fields in screen order. An empty string leaves a field blank, which
     * the register checks reject.
     */
    private static void fillRegister(Activity activity, String mobile, String pwd, String hint, String question,
            String answer) {
        type(activity, R.id.mobile_et, mobile);
        type(activity, R.id.pwd_et, pwd);
        type(activity, R.id.pwdhint_et, hint);
        type(activity, R.id.question_et, question);
        type(activity, R.id.answer_et, answer);
    }

    @Test
    public void registerStoresEncryptedUserAndLeadsToLogin() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // any typing.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(register, "13912345678", "pass1234", "猫的名字", "我的猫叫什么？", "咪咪");
        register.findViewById(R.id.btn_ok).performClick();

        assertTrue(register.isFinishing());
        assertEquals(StartActivity.class.getName(), next(register));
        // The manager returns the values as typed, while the raw t_user columns read below differ
        // from them. So the three fields are stored in another form and turned back on read.
        User user = app.getUserManager().findUser();
        assertEquals("pass1234", user.getPwd());
        assertEquals("13912345678", user.getMobileNum());
        assertEquals("咪咪", user.getAnswer());
        assertEquals("猫的名字", user.getPwdHint());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT pwd, mobileNum, answer FROM t_user", null);
        cursor.moveToFirst();
        assertNotEquals("pass1234", cursor.getString(0));
        assertNotEquals("13912345678", cursor.getString(1));
        assertNotEquals("咪咪", cursor.getString(2));
        cursor.close();
        db.close();

        // With a user now stored, the start screen forwards to login.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(start));
    }

    @Test
    public void registerRejectsEachEmptyOrMalformedField() throws Exception {
        // Each row breaks exactly one field: an empty mobile number, a mobile number in the wrong
        // form, a short password, then an empty hint, question and answer.
        String[][] cases = {
                { "", "pass1234", "提示", "问题", "答案" },
                { "2391234567", "pass1234", "提示", "问题", "答案" },
                { "13912345678", "abc", "提示", "问题", "答案" },
                { "13912345678", "pass1234", "", "问题", "答案" },
                { "13912345678", "pass1234", "提示", "", "答案" },
                { "13912345678", "pass1234", "提示", "问题", "" },
        };
        // fields and errors line up with cases by index, which is why the mobile field appears
        // twice. A new case needs an entry in all three arrays.
        int[] fields = { R.id.mobile_et, R.id.mobile_et, R.id.pwd_et, R.id.pwdhint_et, R.id.question_et, R.id.answer_et };
        int[] errors = { R.string.mobile_error, R.string.mobile_error, R.string.pwd_error, R.string.pwd_hint_error,
                R.string.question_error, R.string.answer_error };
        for (int i = 0; i < cases.length; i++) {
            // A fresh screen for each case keeps the errors and focus of an earlier case out of
            // the checks.
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            fillRegister(register, cases[i][0], cases[i][1], cases[i][2], cases[i][3], cases[i][4]);
            register.findViewById(R.id.btn_ok).performClick();
            EditText field = register.findViewById(fields[i]);
            assertEquals(register.getString(errors[i]), String.valueOf(field.getError()));
            // The failing field gets its error text and the focus, no screen is started and no
            // user is saved.
            assertTrue(field.isFocused());
            assertNull(next(register));
            assertNull(app.getUserManager().findUser());
        }
    }

    @Test
    public void loginChecksThePasswordAndRecordsTheLogin() throws Exception {
        storeUser(false, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwdEt = login.findViewById(R.id.pwd_et);
        // The wrong password leaves the last login time unset, so a failed attempt records
        // nothing.
        pwdEt.setText("wrong999");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.pwd_diff_error), String.valueOf(pwdEt.getError()));
        assertNull(next(login));
        assertNull(app.getUserManager().findUser().getLastLoginTime());

        // The same field is retyped on the same screen, so the second click sees the corrected
        // value.
        pwdEt.setText("abcd1234");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(HomeActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
        // A successful login records the login time in the stored user and sets the app's login
        // user.
        assertNotNull(app.getUserManager().findUser().getLastLoginTime());
        assertNotNull(app.getLoginUser());
    }

    @Test
    public void loginRemembersPasswordAndShowsHint() throws Exception {
        storeUser(true, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwdEt = login.findViewById(R.id.pwd_et);
        // With remember on, the password field is hidden yet already holds the stored password.
        // Its hint is the password_hint string formatted with the stored hint, so a click on login
        // alone is enough to get in.
        assertEquals(View.GONE, pwdEt.getVisibility());
        assertEquals("abcd1234", pwdEt.getText().toString());
        assertEquals(login.getString(R.string.password_hint, "生日"), pwdEt.getHint().toString());
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(HomeActivity.class.getName(), next(login));
    }

    @Test
    public void loginLinksOpenForgottenPasswordAndAbout() throws Exception {
        storeUser(false, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(ForgetPwdActivity.class.getName(), next(login));
        login.findViewById(R.id.about_tv).performClick();
        assertEquals(AboutActivity.class.getName(), next(login));
        // Both links start their screens directly, and no dialog is shown on the way.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgottenPasswordOpensRegistrationWithStoredValues() throws Exception {
        storeUser(false, false);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // The question comes from the stored user, and the typed answer is checked against it
        // before anything is started.
        assertEquals("我的小学？", ((TextView) forget.findViewById(R.id.question_tv)).getText().toString());
        EditText answerEt = forget.findViewById(R.id.answer_et);
        answerEt.setText("别的小学");
        // The mobile number is typed once and stays in place for the retry below.
        type(forget, R.id.mobile_et, "13800138000");
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals(forget.getString(R.string.answer_diff_error), String.valueOf(answerEt.getError()));
        assertNull(next(forget));

        answerEt.setText("实验小学");
        forget.findViewById(R.id.btn_ok).performClick();
        // The intent is kept rather than read through next, because it is fed to the register
        // screen below so its extras can be tested.
        Intent intent = shadowOf(forget).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(forget.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        TopBar topBar = register.findViewById(R.id.topBar1);
        // Started from this path, the register screen shows the modify title and fills its fields
        // from the stored user.
        assertEquals(register.getString(R.string.modify_register), topBar.getTitleTv().getText().toString());
        assertEquals("abcd1234", ((EditText) register.findViewById(R.id.pwd_et)).getText().toString());
        assertEquals("实验小学", ((EditText) register.findViewById(R.id.answer_et)).getText().toString());

        // Cancel needs no input; a fresh screen shows that it simply finishes.
        ForgetPwdActivity cancelled = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void changedRegistrationRestartsTheAppWithTheNewPassword() throws Exception {
        User user = storeUser(false, false);
        // The user is logged in directly so the home screen opens without going through login.
        app.setLoginUser(user);
        // The controller is kept so the restart intent can later be delivered to this same home
        // instance.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.bt_more).performClick();
        assertEquals(MoreActivity.class.getName(), next(home.get()));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.register_ll).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.pwd_et, "newpass9");
        register.findViewById(R.id.btn_ok).performClick();

        // Saving a changed registration starts home again with an intent that asks it to restart.
        Intent restart = shadowOf(register).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Delivering that intent makes home finish, clear the login user and start the start
        // screen, as on a fresh launch.
        home.newIntent(restart);
        assertTrue(home.get().isFinishing());
        assertNull(app.getLoginUser());
        assertEquals(StartActivity.class.getName(), next(home.get()));

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent loginIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        EditText pwdEt = login.findViewById(R.id.pwd_et);
        pwdEt.setText("abcd1234");
        login.findViewById(R.id.login_btn).performClick();
        // The old password no longer gets through; only the new one reaches home, which shows the
        // change was saved.
        assertNull(next(login));
        pwdEt.setText("newpass9");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(HomeActivity.class.getName(), next(login));
    }
}
