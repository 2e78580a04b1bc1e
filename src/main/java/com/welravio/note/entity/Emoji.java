/*
 * Maps a row of table t_emoji. Only the file name has a getter; EEditText uses it to find a
 * drawable resource of the same name.
 */
package com.welravio.note.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 表情实体类
 * 
 * */
@DatabaseTable(tableName = "t_emoji")
public class Emoji {
	@DatabaseField(columnName = "id", id = true)
	private String id;
	/** 图片文件名 */
	@DatabaseField(columnName = "filename")
	private String filename;
	@DatabaseField(columnName = "unicode")
	private String unicode;
	@DatabaseField(columnName = "sbunicode")
	private String sbunicode;
	/** 类型 */
	@DatabaseField(columnName = "type")
	private String type;

	public String getFilename() {
		return filename;
	}

}
