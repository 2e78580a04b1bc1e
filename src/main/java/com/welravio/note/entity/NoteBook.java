/*
 * Maps one diary entry to t_note_book, with its style fields, timestamps and owning User. Title
 * and content are stored as EnDecodeUtils.enCrypto output keyed with the class name. Their getters
 * run deCrypto once and cache the result in fields that are not persisted. toString(Context) turns
 * the decoded entry into labelled text. exportTextFile writes that text to a .txt file, and when
 * the plain name is taken it uses MyFilenameFilter to pick a numbered name.
 */
package com.welravio.note.entity;

import android.content.Context;
import android.text.TextUtils;

import com.welravio.note.R;
import com.welravio.note.view.EEditText;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.EnDecodeUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.ixlanix.core.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

/**
 * 日记实体类
 * 
 */
@DatabaseTable(tableName = "t_note_book")
public class NoteBook extends BaseEntity {
	// 日记字段 start
	/** 心情 */
	@DatabaseField(columnName = "mood")
	private String mood;
	/** 天气 */
	@DatabaseField(columnName = "weather")
	private String weather;
	/** 日记本背景 */
	@DatabaseField(columnName = "background")
	private String background;
	/** 标题文字大小 */
	@DatabaseField(columnName = "titleFontSize")
	private float titleFontSize;
	/** 标题文字颜色 */
	@DatabaseField(columnName = "titleFontColor")
	private String titleFontColor;
	/** 内容文字大小 */
	@DatabaseField(columnName = "contentFontSize")
	private float contentFontSize;
	/** 内容文字颜色 */
	@DatabaseField(columnName = "contentFontColor")
	private String contentFontColor;
	/**
	 * Holds the encoded title as persisted. Change it only through setTitle, so the cached
	 * titleDecode stays in step.
	 */
	@DatabaseField(columnName = "title")
	private String title;
	/**
	 * Not a column: caches the decoded title. getTitle fills it, and setTitle clears it after each
	 * successful encode.
	 */
	private String titleDecode;
	@DatabaseField(columnName = "content")
	private String content;
	private String contentDecode;
	/**
	 * DATE_LONG saves the Date as epoch milliseconds. createTime and noteTime are both non-null,
	 * so they must be set before insert.
	 */
	@DatabaseField(columnName = "createTime",canBeNull=false, dataType = DataType.DATE_LONG)
	private Date createTime;
	@DatabaseField(columnName = "updateTime", dataType = DataType.DATE_LONG)
	private Date updateTime;
	@DatabaseField(columnName = "noteTime",canBeNull=false, dataType = DataType.DATE_LONG)
	private Date noteTime;
	// 日记字段 end

	@DatabaseField(columnName = "user_id", foreign = true, foreignAutoRefresh = true)
	private User user;

	private static final String FILE_TYPE = ".txt";

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public float getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(float titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	public String getTitleFontColor() {
		return titleFontColor;
	}

	public void setTitleFontColor(String titleFontColor) {
		this.titleFontColor = titleFontColor;
	}

	public float getContentFontSize() {
		return contentFontSize;
	}

	public void setContentFontSize(float contentFontSize) {
		this.contentFontSize = contentFontSize;
	}

	public String getContentFontColor() {
		return contentFontColor;
	}

	public void setContentFontColor(String contentFontColor) {
		this.contentFontColor = contentFontColor;
	}

	/**
	 * A null stored title gives null, and a cached value is returned as is. A decode failure is
	 * printed and yields null without filling the cache, so the next call tries again.
	 */
	public String getTitle() {
		if (title == null)
			return null;
		if (titleDecode != null) {
			return titleDecode;
		}
		try {
			titleDecode = EnDecodeUtils.deCrypto(title,NoteBook.class.getName());
			return titleDecode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setTitle(String title) {
		try {
			// The cache is cleared only once the new value has encoded. If enCrypto throws, the
			// stored title and its cache both keep their previous values.
			this.title = EnDecodeUtils.enCrypto(title,NoteBook.class.getName());
			this.titleDecode = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lazy decode and caching as getTitle, applied to content and contentDecode.
	 */
	public String getContent() {
		if (content == null)
			return null;
		if (contentDecode != null) {
			return contentDecode;
		}
		try {
			contentDecode = EnDecodeUtils.deCrypto(content,NoteBook.class.getName());
			return contentDecode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setContent(String content) {
		try {
			this.content = EnDecodeUtils.enCrypto(content,NoteBook.class.getName());
			this.contentDecode = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getNoteTime() {
		return noteTime;
	}

	public void setNoteTime(Date noteTime) {
		this.noteTime = noteTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Each localized label is followed by a colon and a newline, then its value. A title that is
	 * empty after EEditText.getWords falls back to the untitled string. A null mood or weather is
	 * appended by StringBuilder as the text null.
	 */
	public String toString(Context context) {
		String t = EEditText.getWords(this.getTitle(), "？");
		if (TextUtils.isEmpty(t)) {
			t = context.getString(R.string.untitled);
		}
		String c = EEditText.getWords(this.getContent(), "？");
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.mood) + ":").append("\n");
		sb.append(mood).append("\n");
		sb.append(context.getString(R.string.weather) + ":").append("\n");
		sb.append(weather).append("\n");
		sb.append(context.getString(R.string.time) + ":").append("\n");
		sb.append(DateUtils.formatDate(noteTime,context.getString(R.string.diary_time_pattern))).append("\n");
		sb.append(context.getString(R.string.title) + ":").append("\n");
		sb.append(t).append("\n");
		sb.append(context.getString(R.string.content) + ":").append("\n");
		sb.append(c).append("\n");
		return sb.toString();
	}
	/**
	 * 导出日记为文本文件
	 * @param context 上下文
	 * */
	public File exportTextFile(Context context) throws Exception{
		String path = SdCardUtils.createSdCardFile(context.getPackageName()+context.getString(R.string.export_diary_path),false).getPath();
		path += "/";
		String t = EEditText.getWords(this.getTitle(), "？");
		if (TextUtils.isEmpty(t)) {
			t = context.getString(R.string.untitled);
		}
		// Caps the base name at 25 characters before filtering, so a 30-character title keeps its
		// first 25.
		t = t.substring(0, t.length()>25?25:t.length());
		t = StringUtils.fileNameFilter(t);
		String fileName = t+FILE_TYPE;
		File file = new File(path + fileName);
		if (file.exists()) {
			// If Trip.txt exists and the folder also holds Trip_2.txt, the loop parses 2 and the
			// file becomes Trip_3.txt. With only Trip.txt present, max stays 1 and Trip_1.txt is
			// used.
			String[] fileNames = file.getParentFile().list(new MyFilenameFilter(t));  
			int max = 1;
			for (String name : fileNames) {  
				// Takes the text between the base name and the extension, for example _2 from
				// Trip_2.txt. An empty remainder is the unnumbered file. A non-numeric remainder,
				// such as s from Trips.txt, makes parseInt throw NumberFormatException and is
				// skipped.
				String s = name.substring(t.length(),(name.length() - FILE_TYPE.length()));
				if (!TextUtils.isEmpty(s)) {
					try {
						int i = Integer.parseInt(s.substring(1));
						if (max <= i) // 重复日记标题序号
							max = i+1;
					} catch (NumberFormatException e) {
					} 
				}  
			}
			fileName = t+"_"+max+FILE_TYPE;
			file = new File(path + fileName);
		}
		// Writes the labelled text from toString(context) in UTF-8 and returns the chosen file.
		FileUtils.copyFile(this.toString(context),"UTF-8",file);
		return file;
	}
	
	/**
	 * Accepts every name that starts with the base title, so unrelated names like Trips.txt also
	 * pass; the parsing loop then drops them.
	 */
	static class MyFilenameFilter implements FilenameFilter {
		private String fileName;
	
		public MyFilenameFilter(String fileName) {
			this.fileName = fileName;
		}
	
		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(fileName);
		}
	}
}
