/*
 * Checks where the start screen leads: to register when no user exists, and to login once login()
 * has set one up.
 */
package com.welravio.note;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTest {

    private String nextScreen() {
        return next(Robolectric.buildActivity(StartActivity.class).setup().get());
    }

    @Test
    public void freshInstallOpensRegister() {
        assertEquals(RegisterActivity.class.getName(), nextScreen());
    }

    @Test
    public void registeredUserOpensLogin() throws Exception {
        login();
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }
}
