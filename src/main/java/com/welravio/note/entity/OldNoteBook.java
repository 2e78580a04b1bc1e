/*
 * Maps rows of the note_books table, whose column names start with an underscore, to a plain
 * object that does not extend BaseEntity. Unlike NoteBook, its time is a String and its mood and
 * weather are ints. Its name and text are kept as read, with no decoding step.
 */
package com.welravio.note.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地旧日记实体类
 * 
 * 
 * */
@DatabaseTable(tableName = "note_books")
public class OldNoteBook {
	/**
	 * generatedId lets the database assign the value on insert, so a new object's id stays 0 until
	 * ORMLite creates the row and sets it.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "_note_name")
	private String noteName;

	@DatabaseField(columnName = "_note_text")
	private String noteText;
	
	/**
	 * Kept as raw text; this class does no date parsing.
	 */
	@DatabaseField(columnName = "_note_time")
	private String noteTime;
	
	@DatabaseField(columnName = "_note_mood")
	private int noteMood;
	
	@DatabaseField(columnName = "_note_weather")
	private int noteWeather;
	
	@DatabaseField(columnName = "_note_bg")
	private String noteBg;
	
	@DatabaseField(columnName = "_font_style")
	private String fontStyle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public String getNoteText() {
		return noteText;
	}

	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}

	public String getNoteTime() {
		return noteTime;
	}

	public void setNoteTime(String noteTime) {
		this.noteTime = noteTime;
	}

	public int getNoteMood() {
		return noteMood;
	}

	public void setNoteMood(int noteMood) {
		this.noteMood = noteMood;
	}

	public int getNoteWeather() {
		return noteWeather;
	}

	public void setNoteWeather(int noteWeather) {
		this.noteWeather = noteWeather;
	}

	public String getNoteBg() {
		return noteBg;
	}

	public void setNoteBg(String noteBg) {
		this.noteBg = noteBg;
	}
	
	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	
}
