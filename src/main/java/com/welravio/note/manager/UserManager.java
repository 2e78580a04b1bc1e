/*
 * Reads and writes User rows through the shared main database helper. findUser treats the first
 * row returned as the current user, or returns null when the table is empty.
 */
package com.welravio.note.manager;

import android.content.Context;

import com.welravio.note.entity.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class UserManager extends BaseManager {

	public UserManager(Context context) {
		super(context);
	}

	public User findUser() throws SQLException {
		List<User> list = getDatabaseHelper().getUserDao().queryForAll();

		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Inserts the user, or updates the row with the same id.
	 */
	public Dao.CreateOrUpdateStatus saveUser(User user) throws SQLException {
		return getDatabaseHelper().getUserDao().createOrUpdate(user);
	}

}
