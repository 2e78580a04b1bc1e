/*
 * Read-only emoji lookups by unicode, sbunicode, filename or type, or the full list. Each is
 * delegated to the emoji DAO on the shared main database helper from BaseManager.
 */
package com.welravio.note.manager;

import android.content.Context;

import com.welravio.note.entity.Emoji;

import java.sql.SQLException;
import java.util.List;

public class EmojiManager extends BaseManager {
	public EmojiManager(Context context) {
		super(context);
	}

	public Emoji findEmojiByUnicode(String unicode) {
		return getDatabaseHelper().getEmojiDao().findOneByUnicode(unicode);
	}

	public Emoji findEmojiBySbunicode(String sbunicode) {
		return getDatabaseHelper().getEmojiDao().findOneBySbunicode(sbunicode);
	}

	public Emoji findEmojiByFilename(String filename) {
		return getDatabaseHelper().getEmojiDao().findOneByFilename(filename);
	}

	public List<Emoji> findEmojisByType(String type) {
		return getDatabaseHelper().getEmojiDao().findListByType(type);
	}

	/**
	 * Unlike the finders above, this passes the DAO's SQLException on to the caller.
	 */
	public List<Emoji> findAllEmojis() throws SQLException {
		return getDatabaseHelper().getEmojiDao().queryForAll();
	}

}
