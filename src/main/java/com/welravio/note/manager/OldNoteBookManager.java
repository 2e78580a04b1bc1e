/*
 * Imports notes from the older database into NoteBook rows for a given user. updateOldNoteBooks
 * reads all old notes and skips any whose title and time already exist for that user. It converts
 * each remaining note and saves it through the passed NoteBookManager without a backup, reporting
 * progress as a percentage. Conversion rewrites the old HTML-like text into plain text with image
 * span tags, maps the old font style and background, and copies referenced images through
 * NoteBookManager.savePhoto. Each call to getOldDatabaseHelper reopens the old helper, closing the
 * previous one.
 */
package com.welravio.note.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welravio.note.R;
import com.welravio.note.common.Callback;
import com.welravio.note.common.MyApp;
import com.welravio.note.common.TextSpan;
import com.welravio.note.entity.NoteBook;
import com.welravio.note.entity.OldNoteBook;
import com.welravio.note.entity.User;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.MediaFileUtils;
import com.ixlanix.core.utils.StringUtils;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OldNoteBookManager extends BaseManager {

	private static final String TAG = OldNoteBookManager.class.getName();

	/**
	 * Captures the src value of an old image tag as group 1.
	 */
	private Pattern imagePattern = Pattern.compile("<img src=\"([^>]+)\">");

	public OldNoteBookManager(Context context) {
		super(context);
	}

	public List<OldNoteBook> findAllOldNoteBooks() {
		return findAllOldNoteBooks(null);
	}

	/**
	 * A null dbPath reads the default old database. Returns null when the query fails, which
	 * updateOldNoteBooks treats as a failed import.
	 */
	public List<OldNoteBook> findAllOldNoteBooks(String dbPath) {
		List<OldNoteBook> list = null;

		try {
			list = getOldDatabaseHelper(dbPath).getOldNoteBookDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	public void updateOldNoteBooks(NoteBookManager noteBookManager, User user, Callback<Integer> callback, boolean cleanNoteBookBefore, boolean delFileAfter) {
		updateOldNoteBooks(noteBookManager, null, user, callback, cleanNoteBookBefore, delFileAfter);
	}

	/**
	 * @param dbPath                 指定更新的数据库
	 * @param user                   导入到哪个用户的笔记中
	 * @param cleanNoteBookBefore    是否导入之前, 先清空笔记
	 * @param deleteOldNoteBookAfter 导入成功后，是否删除导入前的文件
	 * @return 总数、导入数、重复数；读取旧笔记失败时返回 null
	 */

	public Integer[] updateOldNoteBooks(NoteBookManager noteBookManager, String dbPath, User user, Callback<Integer> callback, boolean cleanNoteBookBefore,
			boolean deleteOldNoteBookAfter) {
		if (cleanNoteBookBefore) {
			try {
				// A failure to clear is only printed, so the import continues on top of the
				// existing notes.
				TableUtils.clearTable(getDatabaseHelper().getConnectionSource(), NoteBook.class);
			} catch (SQLException e) {
				// 忽略
				e.printStackTrace();
			}
		}

		List<OldNoteBook> listOldNoteBooks = findAllOldNoteBooks(dbPath);

		if (listOldNoteBooks != null) {
			int size = listOldNoteBooks.size();
			int okSize = 0;
			int repeatSize = 0;
			for (int i = 0; i < size; i++) {
				OldNoteBook oldNoteBook = listOldNoteBooks.get(i);

				if (!isExist(noteBookManager, user, oldNoteBook)) {
					updateOldNoteBook(noteBookManager, user, oldNoteBook);
					okSize++;
				} else {
					repeatSize++;
				}

				// Integer percent of items handled; for 3 notes the callback gets 33, 66 and 100.
				// callback must be non-null whenever there are old notes.
				int percent = (i + 1) * 100 / size;
				callback.call(percent);
			}

			if (deleteOldNoteBookAfter) {
				// getOldDatabaseHelper(dbPath) opens a fresh helper here just to read the file
				// path before the file is deleted.
				File file = new File(getOldDatabaseHelper(dbPath).getReadableDatabase().getPath());

				file.delete();
				Log.i(TAG, "删除文件：" + file.getPath());
			}

			Log.i(TAG, "升级成功");
			return new Integer[] { size, okSize, repeatSize };
		} else {
			return null;
		}
	}

	/**
	 * A failed lookup or unparsable time leaves count at 0, so the note is treated as new and
	 * imported.
	 */
	private boolean isExist(NoteBookManager noteBookManager, User user, OldNoteBook oldNoteBook) {
		long count = 0;

		try {
			count = noteBookManager.findNoteBooksCountByTitleTime(user.getId(), oldNoteBook.getNoteName(),
					DateUtils.stringToDate(oldNoteBook.getNoteTime(), "yyyy-MM-dd HH:mm:ss"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count > 0;
	}

	/**
	 * New notes get default font sizes and title color, the first mood and weather names, and a
	 * createTime of now. Only SQLException is caught, so other exceptions reach the caller.
	 */
	public void updateOldNoteBook(NoteBookManager noteBookManager, User user, OldNoteBook oldNoteBook) {

		try {
			NoteBook noteBook = new NoteBook();

			noteBook.setUser(user);
			noteBook.setTitle(oldNoteBook.getNoteName());
			noteBook.setTitleFontSize(getContext().getResources().getInteger(R.integer.font_size_default));
			// Integer.toHexString on a color int with full alpha, such as 0xFF000000, gives
			// "#ff000000": eight digits including alpha.
			noteBook.setTitleFontColor("#" + Integer.toHexString(getContext().getResources().getColor(R.color.font_color_default)));
			noteBook.setContent(formateOldText(noteBookManager, oldNoteBook.getNoteText()));
			noteBook.setContentFontSize(getContext().getResources().getInteger(R.integer.font_size_default));
			noteBook.setContentFontColor(getContentFontColor(oldNoteBook.getFontStyle()));
			noteBook.setBackground(formateOldBackground(noteBookManager, oldNoteBook.getNoteBg()));
			noteBook.setCreateTime(new Date());
			noteBook.setNoteTime(DateUtils.stringToDate(oldNoteBook.getNoteTime(), "yyyy-MM-dd HH:mm:ss"));

			MyApp myApp = MyApp.class.cast(getContext().getApplicationContext());
			noteBook.setMood(myApp.getMoodNames()[0]);
			noteBook.setWeather(myApp.getWeatherNames()[0]);

			noteBookManager.saveNoteBook(noteBook, false);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects "something;colorInt". For example, "x;-16777216" splits into two parts, the second
	 * parses to -16777216 and becomes "#ff000000". Empty styles, other part counts or a
	 * non-numeric second part fall back to the default color.
	 */
	private String getContentFontColor(String fontStyle) {
		if (TextUtils.isEmpty(fontStyle)) {
			return "#" + Integer.toHexString(getContext().getResources().getColor(R.color.font_color_default));
		}

		if (fontStyle.split(";").length == 2 && fontStyle.split(";")[1].matches("-?\\d+")) {
			return "#" + Integer.toHexString(Integer.parseInt(fontStyle.split(";")[1]));
		} else {
			return "#" + Integer.toHexString(getContext().getResources().getColor(R.color.font_color_default));
		}
	}

	/**
	 * Returns the stored image name, or null for no custom background. Null results come from
	 * empty or purely numeric values, URIs that start with neither content nor file, unresolvable
	 * files, non-image files, or a failed copy.
	 */
	private String formateOldBackground(NoteBookManager noteBookManager, String background) {
		String nameString = null;

		if (TextUtils.isEmpty(background)) {
			return nameString;
		}
		if (background.matches("-?\\d+")) {
			return nameString;
		}

		File file = null;
		try {
			if (background.startsWith("content")) {
				file = ContextUtils.uriImage2File(getContext(), Uri.parse(background));
			} else if (background.startsWith("file")) {
				file = new File(Uri.parse(background).getPath());
			}
		} catch (Exception e) {
		}

		if (file == null) {
			return nameString;
		}

		if (!MediaFileUtils.isImageFileType(file.getName())) {
			return nameString;
		}

		// The name is md5_16 of the file path plus its type, so the same source path always maps
		// to the same stored name, and savePhoto then skips existing copies.
		nameString = StringUtils.md5_16(file.getPath()) + FileUtils.getFileType(file);

		try {
			noteBookManager.savePhoto(file, nameString);
		} catch (Exception e) {
			e.printStackTrace();
			nameString = null;
		}

		return nameString;
	}

	private String formateOldText(NoteBookManager noteBookManager, String text) {
		if (!TextUtils.isEmpty(text)) {
			// Paragraph tags are stripped, <br> becomes a newline and &nbsp; a space before
			// unicode2String runs.
			String result = StringUtils.unicode2String(text.replaceAll("(<p[^>]*>)|(</p>)", "").replaceAll("<br>", "\n").replaceAll("&nbsp;", " "));
			String imageString;
			String uriString;

			// The matcher keeps scanning the string it was created on, so the replacements made to
			// result below do not shift its positions. String.replace swaps every identical tag at
			// once.
			Matcher mat = imagePattern.matcher(result);
			File file;
			while (mat.find()) {
				imageString = mat.group();
				uriString = mat.group(1);

				// Numeric sources, unresolvable URIs and non-image files each become a "？"
				// placeholder.
				if (uriString.matches("-?\\d+")) {
					result = result.replace(imageString, "？");
					continue;
				}

				file = ContextUtils.uriImage2File(getContext(), Uri.parse(uriString));

				if (file == null) {
					result = result.replace(imageString, "？");
					continue;
				}

				if (!MediaFileUtils.isImageFileType(file.getName())) {
					result = result.replace(imageString, "？");
					continue;
				}

				String nameString = StringUtils.md5_16(file.getPath()) + FileUtils.getFileType(file);

				// The span tag replaces the image tag even if the copy below fails.
				String spanTag = String.format(TextSpan.TAG_IMAGE, nameString);
				result = result.replace(imageString, spanTag);

				try {
					noteBookManager.savePhoto(file, nameString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		} else {
			return "";
		}
	}

}
