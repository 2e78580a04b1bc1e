/*
 * Stores and queries NoteBook rows through the shared main database helper, and keeps the files
 * that belong to notes: a copied image with a 50x50 thumbnail, and dated copies of the database
 * file. Saving and deleting can trigger autoBackUp, which copies the database only when a
 * logged-in user has auto backup on. Automatic backups replace any earlier automatic backup of the
 * same day, while user backups accumulate.
 */
package com.welravio.note.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welravio.note.R;
import com.welravio.note.common.MyApp;
import com.welravio.note.common.DatabaseHelper;
import com.welravio.note.entity.NoteBook;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.EnDecodeUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.ImageUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 便签实体数据库操作
 *
 */
public class NoteBookManager extends BaseManager {

	public NoteBookManager(Context context) {
		super(context);
	}

	public NoteBook findNoteBookById(String id) throws SQLException {
		return getDatabaseHelper().getNoteBookDao().queryForId(id);
	}

	/**
	 * createOrUpdate inserts or updates by id; the backup runs after the write, so the copy
	 * includes this change.
	 */
	public Dao.CreateOrUpdateStatus saveNoteBook(NoteBook noteBook, boolean isBackUp) throws SQLException {
		Dao.CreateOrUpdateStatus cous = getDatabaseHelper().getNoteBookDao().createOrUpdate(noteBook);

		if (isBackUp) {
			autoBackUp();
		}
		return cous;
	}

	/**
	 * Each note is written separately with no surrounding transaction, and a single backup follows
	 * the whole list.
	 */
	public void saveNoteBook(List<NoteBook> noteBooks, boolean isBackUp) throws SQLException {
		for (NoteBook noteBook : noteBooks) {
			getDatabaseHelper().getNoteBookDao().createOrUpdate(noteBook);
		}

		if (isBackUp) {
			autoBackUp();
		}
	}

	/**
	 * The backup is taken before the delete, so the copy still holds the removed note.
	 */
	public int deleteNoteBook(NoteBook noteBook, boolean isBackUp) throws SQLException {
		if (isBackUp) {
			autoBackUp();
		}
		return getDatabaseHelper().getNoteBookDao().delete(noteBook);
	}

	public int deleteNoteBooks(Collection<NoteBook> noteBooks, boolean isBackUp) throws SQLException {
		if (isBackUp) {
			autoBackUp();
		}
		return getDatabaseHelper().getNoteBookDao().delete(noteBooks);
	}

	/**
	 * Loads only id and noteTime, newest first, so callers get partly filled entities and must
	 * reload other columns, as findNoteBooksLikeKey does.
	 */
	public List<NoteBook> findAllNoteBooks(String userId) throws SQLException {
		return getDatabaseHelper().getNoteBookDao().queryBuilder().selectColumns("id", "noteTime").orderBy("noteTime", false).where()
				.eq("user_id", userId).query();
	}

	public long findNoteBooksCountByTitleTime(String userId, String title, Date time) throws Exception {
		// The title is encrypted with the NoteBook class name as key before it is compared against
		// the title column.
		title = EnDecodeUtils.enCrypto(title, NoteBook.class.getName());
		return getDatabaseHelper().getNoteBookDao().queryBuilder().where().eq("user_id", userId).and().eq("title", title).and()
				.eq("noteTime", time).countOf();
	}

	/**
	 * Reloads the given notes by id with title and content, then keeps those whose title or
	 * content contains key, using case-sensitive String.contains. If the reload fails, the
	 * passed-in list is filtered as it is.
	 */
	public List<NoteBook> findNoteBooksLikeKey(List<NoteBook> noteBooks, String key) {
		String[] _ids = new String[noteBooks.size()];

		int i;
		for (i = 0; i < noteBooks.size(); i++) {
			_ids[i] = noteBooks.get(i).getId();
		}
		try {
			noteBooks = getDatabaseHelper().getNoteBookDao().queryBuilder().selectColumns("id", "noteTime", "title", "content").orderBy("noteTime", false).where().in("id",
					_ids).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<NoteBook> rtNoteBooks = new ArrayList<NoteBook>();

		for (i = 0; i < noteBooks.size(); i++) {
			NoteBook noteBook = noteBooks.get(i);
			if (noteBook.getTitle().contains(key) || noteBook.getContent().contains(key)) {
				rtNoteBooks.add(noteBook);
			}
		}

		return rtNoteBooks;
	}

	/**
	 * Files go under the package-relative big and small image paths using the given name. Existing
	 * files are kept, so a given name is written once; the thumbnail is made from the source file
	 * at 50 by 50.
	 */
	public void savePhoto(File file, String name) throws Exception {
		String bigPathString = SdCardUtils.getSdCardFilePath(getContext().getPackageName() + getContext().getString(R.string.images_big_path) + name);
		File bigfile = new File(bigPathString);

		if (!bigfile.exists()) {
			FileUtils.copyFile(file, bigfile);
		}

		String smallPathString = SdCardUtils.getSdCardFilePath(getContext().getPackageName() + getContext().getString(R.string.images_small_path) + name);
		File smallfile = new File(smallPathString);

		if (!smallfile.exists()) {
			ImageUtils.bitmap2File(ImageUtils.file2Bitmap(file, 50, 50), smallfile);
		}
	}

	/**
	 * Decodes and scales the image even when the thumbnail already exists; only the write is
	 * skipped.
	 */
	public void saveSmallPhoto(File file) throws Exception {
		String name = file.getName();

		String smallPathString = SdCardUtils.getSdCardFilePath(getContext().getPackageName() + getContext().getString(R.string.images_small_path) + name);
		Bitmap bm = ImageUtils.zoomBitmap(BitmapFactory.decodeFile(file.getPath()), 50, 50);
		File smallFile = new File(smallPathString);

		if (!smallFile.exists()) {
			ImageUtils.bitmap2File(bm, smallFile);
		}
	}

	/**
	 * 数据库备份
	 * @return 返回备份后的文件
	 * @throws Exception
	 */
	public File backUpDataBase(BACKUP backUp) throws Exception {
		// In AUTO mode the first eight characters of the formatted time select today's earlier
		// automatic backups, which are deleted before the new copy is written.
		File sysDataFile = getContext().getDatabasePath(DatabaseHelper.DATABASE_NAME);

		String filePath = SdCardUtils.createSdCardFile(getContext().getPackageName() + getContext().getString(R.string.backup_database_path), false).getPath()
				+ "/";

		String timeString = DateUtils.formatDate(new Date(), getContext().getString(R.string.backup_database_time));

		int backUpModeResId = R.string.auto_backup;
		if (backUp.equals(BACKUP.USER)) {
			backUpModeResId = R.string.user_backup;
		} else {
			// 如果是自动备份, 一天只自动备份一次,所以在备份前先删除今天的数据
			File[] files = new File(filePath).listFiles(new MyFileFilter(timeString.substring(0, 8)));

			for (File file : files) {
				file.delete();
			}
		}

		// The name arguments are the prefix, the fixed "4", the time and the mode label.
		// MyFileFilter expects the same pieces joined by underscores with a .db ending.
		String bakName = getContext().getString(R.string.backup_database_name, getContext().getString(R.string.backup_database_name_prefix),
				"4", timeString, getContext().getString(backUpModeResId));
		File file = new File(filePath + bakName);

		FileUtils.copyFile(sysDataFile, file);

		return file;
	}

	/**
	 * 如果已登录用户, 并且是自动备份的, 则进行自动备份
	 */
	private void autoBackUp() {
		// Exceptions from the backup are printed and swallowed, so the save or delete still goes
		// ahead.
		MyApp app = (MyApp) getContext().getApplicationContext();

		if (app.getLoginUser() != null)
			if (app.getLoginUser().isAutoBackUp()) {
				try {
					backUpDataBase(BACKUP.AUTO);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	public enum BACKUP {
		USER, AUTO
	}

	/**
	 * Matches automatic backups of the given day: the name starts with prefix_4_day and ends with
	 * an underscore, the auto label and .db.
	 */
	class MyFileFilter implements FileFilter {
		String today;

		public MyFileFilter(String today) {
			this.today = today;
		}

		@Override
		public boolean accept(File file) {
			return file.getName().endsWith(".db") && file.getName().startsWith(getContext().getString(R.string.backup_database_name_prefix) + "_"
					+ 4 + "_" + today)
					&& file.getName().endsWith("_" + getContext().getString(R.string.auto_backup) + ".db");
		}
	}
}
