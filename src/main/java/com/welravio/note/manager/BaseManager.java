/*
 * Base class for the data managers. Each subclass reaches the database through getDatabaseHelper,
 * or through getOldDatabaseHelper for the older database. Both helpers live in static fields, so
 * every manager instance shares them. The main helper is built lazily once and then kept; destroy
 * closes whichever helpers are open and clears them, so later calls build fresh ones.
 */
package com.welravio.note.manager;

import android.content.Context;

import com.welravio.note.common.DatabaseHelper;
import com.welravio.note.common.MyToast;
import com.welravio.note.common.OldDatabaseHelper;

public class BaseManager {
	/**
	 * Static, so one helper per process is shared by every manager, whichever Context created it.
	 */
	private static DatabaseHelper databaseHelper;
	private static OldDatabaseHelper oldDatabaseHelper;

	private Context context;

	public BaseManager(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Builds the helper on first use only. If construction throws, the message is shown in a toast
	 * and the field's current value, null on first use, is returned.
	 */
	protected DatabaseHelper getDatabaseHelper() {
		try {
			if (databaseHelper == null) {
				databaseHelper = new DatabaseHelper(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showSysToast(context, e.getMessage());
		}

		return databaseHelper;
	}


	protected OldDatabaseHelper getOldDatabaseHelper() {
		return getOldDatabaseHelper(null);
	}

	/**
	 * Unlike getDatabaseHelper, this builds a new helper on every call and replaces the shared
	 * reference, closing the one it replaces. A null dbPath selects the helper's default database.
	 */
	protected OldDatabaseHelper getOldDatabaseHelper(String dbPath) {
		try {
			if (oldDatabaseHelper != null && oldDatabaseHelper.isOpen()) {
				oldDatabaseHelper.close();
			}
			if (dbPath == null) {
				oldDatabaseHelper = new OldDatabaseHelper(context);
			} else {
				oldDatabaseHelper = new OldDatabaseHelper(context, dbPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showSysToast(context, e.getMessage());
		}

		return oldDatabaseHelper;
	}

	/**
	 * Works on the static fields, so calling it on any manager closes the helpers for all of them.
	 */
	public void destroy() {
		if (databaseHelper != null && databaseHelper.isOpen()) {
			databaseHelper.close();

			databaseHelper = null;
		}

		if (oldDatabaseHelper != null && oldDatabaseHelper.isOpen()) {
			oldDatabaseHelper.close();

			oldDatabaseHelper = null;
		}
	}
}
