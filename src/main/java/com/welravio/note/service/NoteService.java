package com.welravio.note.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welravio.note.common.MyReceiver;

/**
 * Started by StartActivity and by each MyReceiver alarm; every start schedules the next alarm.
 */
public class NoteService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyReceiver.scheduleAlarms(this);
		return START_STICKY;
	}
}
