/*
 * Keeps NoteService running on a repeating schedule. Each broadcast received starts the service
 * and arms a one-shot alarm ten minutes out. That alarm fires BC_ACTION back at this receiver, so
 * the chain repeats.
 */
package com.welravio.note.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welravio.note.service.NoteService;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = MyReceiver.class.getSimpleName();

    public static final String BC_ACTION = "com.welravio.note.MyReceiver";
    /**
     * 1000 * 60 * 10 = 600000 ms.
     */
    private static final long intervalMillis = 1000 * 60 * 10; //10分钟

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action is " + action);
        String msg = intent.getStringExtra("msg");
        Log.d(TAG, "msg is " + msg);
        context.startService(new Intent(context, NoteService.class));
        MyReceiver.scheduleAlarms(context);
    }

    public static void scheduleAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(BC_ACTION);
        // The same request code, intent and FLAG_UPDATE_CURRENT produce an equal PendingIntent.
        // set therefore replaces any earlier pending alarm instead of stacking another. RTC does
        // not wake a sleeping device.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, pi);
    }

}
