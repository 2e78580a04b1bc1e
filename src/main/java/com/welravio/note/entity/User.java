/*
 * Maps an account row in t_user holding login data, diary editor defaults and display flags. It
 * owns the user's NoteBook rows through a lazily loaded foreign collection. Password, mobile
 * number, security answer and qqPwd are stored only as EnDecodeUtils.enCrypto output keyed with
 * the class name. Unlike NoteBook, their getters call deCrypto on every read, with no caching. The
 * boolean columns start from field initializers: a new User has line display, auto link, mood,
 * weather and auto backup on, and remembered password, password hint and slide paging off.
 */
package com.welravio.note.entity;

import com.ixlanix.core.utils.EnDecodeUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

/**
 * 用户实体类
 * 
 * 
 * */
@DatabaseTable(tableName = "t_user")
public class User extends BaseEntity {
	// 用户字段 start
	@DatabaseField(columnName = "pwd")
	private String pwd;
	/** 手机号码 */
	@DatabaseField(columnName = "mobileNum")
	private String mobileNum;
	/** 密码提示 */
	@DatabaseField(columnName = "pwdHint")
	private String pwdHint;
	/** 密码问题 */
	@DatabaseField(columnName = "question")
	private String question;
	/** 密码提示结果 */
	@DatabaseField(columnName = "answer")
	private String answer;
	/** 是否记住密码 */
	@DatabaseField(columnName = "isRememberPwd")
	private boolean isRememberPwd = false;
	/** 默认标题文字大小 */
	@DatabaseField(columnName = "defaultTitleFontSize")
	private float defaultTitleFontSize;
	/** 默认标题文字颜色 */
	@DatabaseField(columnName = "defaultTitleFontColor")
	private String defaultTitleFontColor;
	/** 默认内容文字大小 */
	@DatabaseField(columnName = "defaultContentFontSize")
	private float defaultContentFontSize;
	/** 默认内容文字颜色 */
	@DatabaseField(columnName = "defaultContentFontColor")
	private String defaultContentFontColor;
	/** 写日记显示行 */
	@DatabaseField(columnName = "isDiaryLine")
	private boolean isDiaryLine = true;
	/** 写日记自动联想 */
	@DatabaseField(columnName = "isAutoLink")
	private boolean isAutoLink = true;
	/** 写日记用心情 */
	@DatabaseField(columnName = "isDiaryMood")
	private boolean isDiaryMood = true;
	/** 写日记同步天气 */
	@DatabaseField(columnName = "isDiaryWeather")
	private boolean isDiaryWeather = true;
	/** 日记列表分组格式 */
	@DatabaseField(columnName = "listGroupPattern")
	private String listGroupPattern;
	/** 日记列表显示密码提示 */
	@DatabaseField(columnName = "isShowPwdHint")
	private boolean isShowPwdHint = false;
	/** 日记列表自动备份 */
	@DatabaseField(columnName = "isAutoBackUp")
	private boolean isAutoBackUp = true;
	/** 是否侧滑换页 */
	@DatabaseField(columnName = "isSlidePage")
	private boolean isSlidePage= false;
	/** 注册时间 */
	@DatabaseField(columnName = "registerTime", canBeNull = false, dataType = DataType.DATE_LONG)
	private Date registerTime;
	/** 最后登录时间 */
	@DatabaseField(columnName = "lastLoginTime", dataType = DataType.DATE_LONG)
	private Date lastLoginTime;
	/**
	 * Stored unencoded and null until set, like qq.
	 */
	@DatabaseField(columnName = "appThemeName")
	private String appThemeName;
	/**
	 * Holds the encoded value. Read and write it only through getQqPwd and setQqPwd, which apply
	 * the class-name keyed encoding.
	 */
	@DatabaseField(columnName = "qqPwd")
	private String qqPwd;
	/** QQ */
	@DatabaseField(columnName = "qq")
	private String qq;

	// 用户字段 end

	@ForeignCollectionField(eager = false)
	private Collection<NoteBook> noteBooks = null;

	/**
	 * Returns null for a null column and also when deCrypto throws, after printing the error.
	 * Callers therefore cannot tell an absent value from a failed decode.
	 */
	public String getQqPwd() {
		if (qqPwd == null)
			return null;
		try {
			return EnDecodeUtils.deCrypto(qqPwd,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * If enCrypto throws, the exception is printed and the previous stored value is kept, so the
	 * setter can fail silently.
	 */
	public void setQqPwd(String qqPwd) {
		try {
			this.qqPwd = EnDecodeUtils.enCrypto(qqPwd,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public boolean isSlidePage() {
		return isSlidePage;
	}

	public void setSlidePage(boolean isSlidePage) {
		this.isSlidePage = isSlidePage;
	}

	/**
	 * Decodes on every call. pwd, answer and mobileNum share this pattern and return null both for
	 * an unset column and for a decode failure.
	 */
	public String getPwd() {
		if (pwd == null)
			return null;
		try {
			return EnDecodeUtils.deCrypto(pwd,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The pwd column holds enCrypto's output, so compare a typed password against getPwd rather
	 * than the raw field.
	 */
	public void setPwd(String pwd) {
		try {
			this.pwd = EnDecodeUtils.enCrypto(pwd,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPwdHint() {
		return pwdHint;
	}

	public void setPwdHint(String pwdHint) {
		this.pwdHint = pwdHint;
	}

	/**
	 * The question is stored as given, while its answer goes through the same encoding as pwd.
	 */
	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
	
	public String getAnswer() {
		if (answer == null)
			return null;
		try {
			return EnDecodeUtils.deCrypto(answer,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setAnswer(String answer) {
		try {
			this.answer = EnDecodeUtils.enCrypto(answer,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMobileNum() {
		if (mobileNum == null)
			return null;
		try {
			return EnDecodeUtils.deCrypto(mobileNum,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setMobileNum(String mobileNum) {
		try {
			this.mobileNum = EnDecodeUtils.enCrypto(mobileNum,User.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORMLite fills this lazy collection when the User is read from the database, and it fetches
	 * the NoteBook rows with a matching user_id on iteration. On a User built in code it stays
	 * null until set.
	 */
	public Collection<NoteBook> getNoteBooks() {
		return noteBooks;
	}

	public void setNoteBooks(Collection<NoteBook> noteBooks) {
		this.noteBooks = noteBooks;
	}

	/**
	 * isRememberPwd starts false and is saved as a boolean column. This class does not clear pwd
	 * when it is false.
	 */
	public boolean isRememberPwd() {
		return isRememberPwd;
	}

	public void setRememberPwd(boolean isRememberPwd) {
		this.isRememberPwd = isRememberPwd;
	}

	public Date getRegisterTime() {
		return registerTime;
	}

	/**
	 * registerTime is declared non-null, so it must be set before the User is first inserted.
	 */
	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * The font size defaults are plain floats that stay 0 until set. No range check happens here.
	 */
	public float getDefaultTitleFontSize() {
		return defaultTitleFontSize;
	}
	public void setDefaultTitleFontSize(float defaultTitleFontSize) {
		this.defaultTitleFontSize = defaultTitleFontSize;
	}

	public String getDefaultTitleFontColor() {
		return defaultTitleFontColor;
	}

	public void setDefaultTitleFontColor(String defaultTitleFontColor) {
		this.defaultTitleFontColor = defaultTitleFontColor;
	}

	public float getDefaultContentFontSize() {
		return defaultContentFontSize;
	}

	public void setDefaultContentFontSize(float defaultContentFontSize) {
		this.defaultContentFontSize = defaultContentFontSize;
	}

	public String getDefaultContentFontColor() {
		return defaultContentFontColor;
	}

	public void setDefaultContentFontColor(String defaultContentFontColor) {
		this.defaultContentFontColor = defaultContentFontColor;
	}

	public boolean isDiaryLine() {
		return isDiaryLine;
	}

	public void setDiaryLine(boolean isDiaryLine) {
		this.isDiaryLine = isDiaryLine;
	}

	public boolean isAutoLink() {
		return isAutoLink;
	}

	public void setAutoLink(boolean isAutoLink) {
		this.isAutoLink = isAutoLink;
	}

	public boolean isDiaryMood() {
		return isDiaryMood;
	}

	public void setDiaryMood(boolean isDiaryMood) {
		this.isDiaryMood = isDiaryMood;
	}

	public boolean isDiaryWeather() {
		return isDiaryWeather;
	}

	public void setDiaryWeather(boolean isDiaryWeather) {
		this.isDiaryWeather = isDiaryWeather;
	}

	/**
	 * listGroupPattern is stored as given and starts null. This class does not validate it.
	 */
	public String getListGroupPattern() {
		return listGroupPattern;
	}

	public void setListGroupPattern(String listGroupPattern) {
		this.listGroupPattern = listGroupPattern;
	}

	public boolean isShowPwdHint() {
		return isShowPwdHint;
	}

	public void setShowPwdHint(boolean isShowPwdHint) {
		this.isShowPwdHint = isShowPwdHint;
	}

	public boolean isAutoBackUp() {
		return isAutoBackUp;
	}

	public void setAutoBackUp(boolean isAutoBackUp) {
		this.isAutoBackUp = isAutoBackUp;
	}

	public String getAppThemeName() {
		return appThemeName;
	}

	public void setAppThemeName(String appThemeName) {
		this.appThemeName = appThemeName;
	}

  
}
