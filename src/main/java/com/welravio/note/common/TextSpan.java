/*
 * Describes one bracketed markup tag embedded in note text, such as an emoji, image, video or
 * audio reference. Each TAG_* format string builds a tag from a value, and the matching PAT_*
 * regex finds that tag again with the value in group 1. PAT_TEXT, precompiled as PAT_TEXT_P,
 * matches a tag of any name, with the name in group 1 and the value in group 2. An instance
 * carries one parsed tag's name, value, full tag text, start and end positions and a Spannable,
 * set through the constructor or the setters.
 */
package com.welravio.note.common;

import android.text.Spannable;

import java.io.Serializable;
import java.util.regex.Pattern;

@SuppressWarnings("serial")
public class TextSpan implements Serializable {

	/**
	 * For example, String.format(TAG_EMOJI, "x") gives "[s emoji=x]", which this pattern matches
	 * with group 1 equal to "x". The lazy quantifier stops each match at the first closing
	 * bracket, so two adjacent tags give two matches, not one.
	 */
	public static final String PAT_EMOJI = "\\[s emoji=(.+?)\\]";
	public static final String PAT_IMAGE = "\\[s image=(.+?)\\]"; 
	public static final String PAT_VIDEO = "\\[s video=(.+?)\\]";
	public static final String PAT_AUDIO = "\\[s audio=(.+?)\\]";
	public static final String PAT_TEXT = "\\[s (.+?)=(.+?)\\]";
	
	public static final String NAME_EMOJI = "emoji";
	public static final String NAME_IMAGE = "image";
	public static final String NAME_VIDEO = "video";
	public static final String NAME_AUDIO = "audio";
	
	public static final String TAG_EMOJI = "[s emoji=%s]";
	public static final String TAG_IMAGE = "[s image=%s]";
	public static final String TAG_VIDEO = "[s video=%s]";
	public static final String TAG_AUDIO = "[s audio=%s]";
	
	public static Pattern PAT_TEXT_P = Pattern.compile(PAT_TEXT);
	
	/** 扩展类型名字 */
	private String name;
	/** 标签值 */
	private String value;
	/** 扩展类型标签 */
	private String spanTag;
	/** 开始位置 */
	private int startIndex;
	/** 结束位置 */
	private int endIndex;
	/**spannable对象*/
	private Spannable  spannable;
	
	
	public TextSpan() {
	}
	
	public TextSpan(String name, String value, String spanTag, int startIndex, int endIndex, Spannable spannable) {
		super();
		this.name = name;
		this.value = value;
		this.spanTag = spanTag;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.spannable = spannable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSpanTag() {
		return spanTag;
	}
	
	public void setSpanTag(String spanTag) {
		this.spanTag = spanTag;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public Spannable getSpannable() {
		return spannable;
	}

	public void setSpannable(Spannable spannable) {
		this.spannable = spannable;
	}
	
}
