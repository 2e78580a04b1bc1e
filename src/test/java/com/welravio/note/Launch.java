/*
 * Follows the app's screen chain from the launcher intent, printing each screen's class and
 * top-bar title; it asserts nothing. It does not extend AppTest, so it starts from whatever state
 * the runner gives.
 */
package com.welravio.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.welravio.note.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a phone does: the SD card mounted, the manifest's launcher activity, MyApp as
 * the application. Prints each screen reached. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Set before the first activity is built, so every screen in the chain sees a mounted
        // card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The chain ends when a screen starts no activity, which gives a null intent, or after 10
        // screens, so a cycle of screens cannot run forever.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Building with the starting intent keeps its extras for the screen being built.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            TopBar topBar = activity.findViewById(R.id.topBar1);
            System.out.println("screen: " + cls.getName() + " | title: "
                    + (topBar == null ? "(no top bar)" : topBar.getTitleTv().getText()));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
