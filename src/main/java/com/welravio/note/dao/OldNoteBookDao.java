/*
 * Gives the OldNoteBook entity a DAO declared with a Long key, using only the inherited lookups
 * and ORMLite CRUD.
 */
package com.welravio.note.dao;

import com.welravio.note.entity.OldNoteBook;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * OldNoteBook Dao
 * 
 */
public class OldNoteBookDao extends BaseDaoImpl<OldNoteBook, Long> {

	public OldNoteBookDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, OldNoteBook.class);
	}

}
