package com.welravio.note.dao;

import com.welravio.note.entity.Emoji;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Emoji Dao
 * 
 */
public class EmojiDao extends BaseDaoImpl<Emoji, String> {

	public EmojiDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Emoji.class);
	}

	/**
	 * 根据Emoji图片文件名查找Emoji
	 * @param filename 文件名
	 * @return 符合条件的Emoji，如果没有则返回null
	 * */
	public Emoji findOneByFilename(String filename) {
		return this.findOne("filename", filename);
	}
	
	/**
	 * 根据Emoji Unicode查找emoji
	 * @param unicode Unicode
	 * @return 符合条件的Emoji，如果没有则返回null
	 * */
	public Emoji findOneByUnicode(String unicode) {
		return this.findOne("unicode", unicode);
	}
	
	/**
	 * 根据Emoji SbUnicode查找emoji
	 * @param sbunicode SbUnicode
	 * @return 符合条件的Emoji，如果没有则返回null
	 * */
	public Emoji findOneBySbunicode(String sbunicode) {
		return this.findOne("sbunicode", sbunicode);
	}
	
	/**
	 * 根据Emoji 类型查找 emoji
	 * @param type 类型
	 * @return 符合条件的Emoji列表
	 * */
	public List<Emoji> findListByType(String type) {
		return this.findList("type", type);
	}
}
