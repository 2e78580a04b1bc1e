/*
 * An EditText that keeps tags as plain text and draws each one as a picture. After every edit, the
 * watcher removes all ImageSpans and runs getTextSpan and formatTextToSpan over the whole text, so
 * the spans match the current tags. The insert methods put a formatted tag at the cursor, which
 * triggers that pass. getWords collapses tags for counting. setEditable switches input by swapping
 * the key listener, and onDraw can rule lines under the text.
 */
package com.welravio.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welravio.note.R;
import com.welravio.note.common.MyApp;
import com.welravio.note.common.TextSpan;
import com.welravio.note.entity.Emoji;
import com.welravio.note.manager.EmojiManager;
import com.ixlanix.core.utils.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 日记标题与内容输入框。文字中的标签 [s emoji=…]、[s image=…]、[s video=…]、[s audio=…] 显示为图片。
 */
public class EEditText extends EditText implements EEditable {
	private boolean editable = true;
	private boolean backgroundLine = false;
	private KeyListener keyListener;
	private Paint linePaint = new Paint();

	public EEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EEditText);
		try {
			backgroundLine = a.getBoolean(R.styleable.EEditText_EEditText_isBackgroundLine, false);
		} finally {
			a.recycle();
		}
		// The listener is saved once, before setEditable can clear it, so setEditable(true) can
		// restore it.
		keyListener = getKeyListener();
		linePaint.setColor(0x55888888);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Old spans are cleared first because an edit can move or break the tags they
				// covered; a new span is then added for each tag found.
				for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
					s.removeSpan(span);
				}
				// Each picture is a square one text line high.
				int size = getLineHeight();
				formatTextToSpan(((MyApp) getContext().getApplicationContext()).getEmojiManager(), s,
						getTextSpan(0, s.toString()), size, size);
			}
		});
	}

	/**
	 * 从start开始查找文字中的标签
	 */
	public static List<TextSpan> getTextSpan(int start, String text) {
		List<TextSpan> list = new ArrayList<TextSpan>();
		if (text == null) {
			return list;
		}
		Matcher matcher = TextSpan.PAT_TEXT_P.matcher(text);
		// Each search resumes where the last match ended, so matches never overlap. The length
		// check keeps find(int) from throwing when start passes the end.
		while (start <= text.length() && matcher.find(start)) {
			list.add(new TextSpan(matcher.group(1), matcher.group(2), matcher.group(), matcher.start(), matcher.end(),
					null));
			start = matcher.end();
		}
		return list;
	}

	/**
	 * 把每个标签替换为replacement
	 */
	public static String getWords(String text, String replacement) {
		if (text == null) {
			return null;
		}
		// quoteReplacement stops a $ or a backslash in the replacement from being read as a group
		// reference.
		return text.replaceAll(TextSpan.PAT_TEXT, Matcher.quoteReplacement(replacement));
	}

	/**
	 * 把标签显示为图片：表情为其图片，图片为其小图，视频与音频为图标。找不到图片的标签保持文字。
	 */
	public static Spannable formatTextToSpan(EmojiManager emojiManager, Spannable spannable, List<TextSpan> spans,
			int width, int height) {
		Context context = emojiManager.getContext();
		for (TextSpan span : spans) {
			Drawable drawable = null;
			if (TextSpan.NAME_EMOJI.equals(span.getName())) {
				Emoji emoji = emojiManager.findEmojiByFilename(span.getValue());
				// An unknown file name or a missing resource gives 0, which leaves the tag as
				// text.
				int resId = emoji == null ? 0 : context.getResources().getIdentifier(emoji.getFilename(), "drawable",
						context.getPackageName());
				if (resId != 0) {
					drawable = context.getResources().getDrawable(resId);
				}
			} else if (TextSpan.NAME_IMAGE.equals(span.getName())) {
				try {
					// The path is built from the package name, the images_small_path string and
					// the tag's value, then resolved by SdCardUtils.
					File file = new File(SdCardUtils.getSdCardFilePath(context.getPackageName()
							+ context.getString(R.string.images_small_path) + span.getValue()));
					if (file.exists()) {
						drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getPath()));
					}
				} catch (Exception e) {
					// A failure leaves only this tag as text; the loop goes on with the rest.
					e.printStackTrace();
				}
			} else if (TextSpan.NAME_VIDEO.equals(span.getName())) {
				drawable = context.getResources().getDrawable(R.drawable.ic_video);
			} else if (TextSpan.NAME_AUDIO.equals(span.getName())) {
				drawable = context.getResources().getDrawable(R.drawable.ic_audio);
			}
			if (drawable != null) {
				drawable.setBounds(0, 0, width, height);
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after a tag out of its
				// span.
				spannable.setSpan(new ImageSpan(drawable), span.getStartIndex(), span.getEndIndex(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public void insertEmoji(Emoji emoji) {
		insertTag(String.format(TextSpan.TAG_EMOJI, emoji.getFilename()));
	}

	public void insertImage(String name) {
		insertTag(String.format(TextSpan.TAG_IMAGE, name));
	}

	public void insertVideo(String name) {
		insertTag(String.format(TextSpan.TAG_VIDEO, name));
	}

	public void insertAudio(String name) {
		insertTag(String.format(TextSpan.TAG_AUDIO, name));
	}

	private void insertTag(String tag) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		// With no selection, the tag goes at the end. min and max handle a selection made
		// backwards, and any selected text is replaced.
		if (start < 0) {
			start = end = getText().length();
		}
		getText().replace(Math.min(start, end), Math.max(start, end), tag);
	}

	/**
	 * 显示的字数，每个标签算一个字
	 */
	public int getWordsCount() {
		// Example: two letters followed by one tag become two letters and "?", so the count is 3.
		return getWords(getText().toString(), "?").length();
	}

	public void setBackgroundLine(boolean backgroundLine) {
		this.backgroundLine = backgroundLine;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundLine) {
			int lineHeight = getLineHeight();
			// Enough lines are drawn to fill the view's height, so empty space below the text is
			// ruled too. max(..., 1) avoids dividing by zero.
			int count = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
			// getLineBounds returns the first line's baseline; with no lines laid out, the top
			// padding plus one line height is used.
			int baseline = getLineCount() > 0 ? getLineBounds(0, null) : getPaddingTop() + lineHeight;
			for (int i = 0; i < count; i++) {
				// Example: a baseline of 40 and a line height of 30 give lines at y 42, 72 and
				// 102.
				int y = baseline + i * lineHeight + 2;
				canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
			}
		}
		// The lines are drawn before super so the text paints over them.
		super.onDraw(canvas);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// A null key listener stops keyboard input, and the hidden cursor matches the read-only
		// state.
		setKeyListener(editable ? keyListener : null);
		setCursorVisible(editable);
	}

	@Override
	public boolean isEditable() {
		return editable;
	}
}
