package com.welravio.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.welravio.note.common.MyApp;
import com.welravio.note.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private String nextScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensRegister() {
        assertEquals(RegisterActivity.class.getName(), nextScreen());
    }

    @Test
    public void registeredUserOpensLogin() throws Exception {
        User user = new User();
        user.setPwd("1234");
        user.setRegisterTime(new Date());
        ((MyApp) RuntimeEnvironment.getApplication()).getUserManager().saveUser(user);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }
}
