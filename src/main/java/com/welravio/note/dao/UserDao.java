/*
 * Data access for User rows keyed by a String id, built on BaseDaoImpl over the caller's
 * connection source.
 */
package com.welravio.note.dao;

import com.welravio.note.entity.User;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * User Dao
 * 
 */
public class UserDao extends BaseDaoImpl<User, String> {

	public UserDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, User.class);
	}

}
