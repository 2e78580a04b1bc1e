/*
 * Gives the NoteBook entity a DAO keyed by String, with only the inherited lookups and ORMLite
 * CRUD.
 */
package com.welravio.note.dao;

import com.welravio.note.entity.NoteBook;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * NoteBook Dao
 * 
 */
public class NoteBookDao extends BaseDaoImpl<NoteBook, String> {

	public NoteBookDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, NoteBook.class);
	}

}
