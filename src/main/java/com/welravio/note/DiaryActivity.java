/*
 * Shows one diary entry, either a stored one picked by index from a list of note ids or a blank
 * new one, and lets the user view, edit, save, share, export or delete it. In view mode the user
 * can also move to neighbouring entries with buttons or swipes. onCreate wires the views and
 * listeners, then initData loads the entry at currentIndex or sets up defaults, and
 * refreshEditable switches every control between view and edit mode from the isEditable flag.
 * Pictures, video, audio and text come back through onActivityResult and go into the content
 * editor, or become the page background, whose name is kept in the root layout's tag. save copies
 * the editor state into the NoteBook and stores it, while finish and onSaveInstanceState guard
 * unsaved edits.
 */
package com.welravio.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.note.common.MyToast;
import com.welravio.note.common.TextSpan;
import com.welravio.note.common.UmengCommon;
import com.welravio.note.entity.NoteBook;
import com.welravio.note.view.EEditText;
import com.welravio.note.view.inputButton.EFontColor;
import com.welravio.note.view.inputButton.EFontSize;
import com.welravio.note.view.inputButton.EInsertImage;
import com.welravio.note.view.inputButton.EPhotoBtn;
import com.welravio.note.view.popupButton.DiaryMoreBtn;
import com.welravio.note.view.popupButton.EImageView;
import com.welravio.note.view.popupButton.date.ETimeView;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.FileUtils;
import com.ixlanix.core.utils.ImageUtils;
import com.ixlanix.core.utils.MediaFileUtils;
import com.ixlanix.core.utils.PickUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.ixlanix.core.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The pager callbacks have empty bodies. The click, text and focus callbacks are shared by several
 * views and branch on the view id.
 */
public class DiaryActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * Request codes handed to the picker helpers and matched again in onActivityResult. Each media
	 * kind has one code for choosing an existing file and one for capturing a new one, so every
	 * value must stay distinct.
	 */
	private final static int INSERT_PHOTO_PICKED = 3020;
	private final static int INSERT_PHOTO_TAKE = 3021;
	private final static int INSERT_VIDEO_PICKED = 3030;
	private final static int INSERT_VIDEO_TAKE = 3031;
	private final static int INSERT_TXT_PICKED = 3110;
	private final static int INSERT_AUDIO_PICKED = 3040;
	private final static int INSERT_AUDIO_TAKE = 3041;

	/**
	 * Intent extra keys written by callMe and read back in onCreate.
	 */
	private static final String KEY_NOTOBOOK_IDS = "KEY_NOTOBOOK_IDS";
	private static final String KEY_NOTOBOOK_INDEX = "KEY_NOTOBOOK_INDEX";
	/**
	 * Bundle key under which the pending camera output path survives recreation of the screen.
	 */
	private static final String KEY_TAKE_FILE = "KEY_TAKE_FILE";

	/**
	 * Column count given to the mood picker; the weather picker reuses the same value.
	 */
	private final static int moodsNumColumns = 4;
	private final static int weathersNumColumns = moodsNumColumns;

	/**
	 * The entry being shown. It is null while a new entry has not been saved yet, and save creates
	 * it on the first save.
	 */
	private NoteBook noteBook;
	private EEditText eetTitle;
	private ETimeView edtv;
	private Button btSave;
	private Button btModify;
	private Button btCancel;
	private EImageView editMoodView;
	private EImageView editWeatherView;
	private EEditText eetContent;

	private FrameLayout inputContent;
	private EFontColor eFontColor;
	private EFontSize eFontSize;
	private EInsertImage eInsertImage;
	private EPhotoBtn ePhotoBtn;
	private LinearLayout rootLl;
	private LinearLayout eLinearLayout;

	private DiaryMoreBtn btMore;

	private TextView tvContentCount;

	/**
	 * Drives refreshEditable. When false, the stored entry is shown read-only with paging; when
	 * true, editing and the save button are enabled.
	 */
	private boolean isEditable = false;
	/**
	 * Set just before leaving for a picker or capture screen, so that onSaveInstanceState skips
	 * its automatic save for that one departure; onSaveInstanceState then clears it.
	 */
	private boolean isUserGoto = false;

	/**
	 * Ids the user can page through. It is null when no id extra was given, which hides the paging
	 * buttons and disables swipes.
	 */
	private String[] _noteBookIds;
	/**
	 * Index into _noteBookIds of the entry shown; prev and next keep it between 0 and length minus
	 * 1.
	 */
	private int currentIndex;
	private Button btPrev;
	private Button btNext;

	/**
	 * Output file handed to the camera. The INSERT_PHOTO_TAKE branch of onActivityResult reads
	 * this field instead of the result intent, and onSaveInstanceState keeps its path.
	 */
	private File takeFile;

	/**
	 * Opens the screen on the entry at index within the given ids. The index must lie inside the
	 * array, because initData reads _noteBookIds[currentIndex] directly.
	 */
	public static void callMe(Context context, String[] _noteBookIds,
			int index) {
		context.startActivity(new Intent(context, DiaryActivity.class).putExtra(
				KEY_NOTOBOOK_IDS, _noteBookIds).putExtra(KEY_NOTOBOOK_INDEX,
				index));
	}

	// 照片 选择后操作
	private View.OnClickListener photoOnClickListener = new View.OnClickListener() {
		// Flags the departure first, so the state save that runs when the picker covers this
		// screen does not store the entry.
		@Override
		public void onClick(View v) {
			isUserGoto = true;
			PickUtils.doPhotoPick(DiaryActivity.this, getString(
					R.string.not_find_file, getString(R.string.photo)),
					INSERT_PHOTO_PICKED);
		}
	};
	// 照片 拍摄后操作
	private View.OnClickListener photoTakeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any failure while building the path or starting the camera is only logged, and the
			// user stays on this screen.
			try {
				isUserGoto = true;
				// The name is md5_16 of the current millisecond time plus ".jpeg", so each capture
				// gets a fresh name in the big-image folder. setNoteBookBackground looks names up
				// in that same folder.
				final String smallName = StringUtils.md5_16(System
						.currentTimeMillis() + "") + ".jpeg";
				String smallPath = SdCardUtils
						.getSdCardFilePath(DiaryActivity.this.getPackageName()
								+ DiaryActivity.this
										.getString(R.string.images_big_path)
								+ smallName);
				// Kept in a field so the result callback knows where the camera wrote.
				takeFile = new File(smallPath);
				// The camera writes into this folder, which a first photo finds missing.
				takeFile.getParentFile().mkdirs();
				PickUtils.doPhotoTake(DiaryActivity.this, takeFile,
						getString(R.string.not_find_file,
								getString(R.string.photo)), INSERT_PHOTO_TAKE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 视频 选择后操作
	private View.OnClickListener videoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isUserGoto = true;
			PickUtils.doVideoPick(DiaryActivity.this, getString(
					R.string.not_find_file, getString(R.string.video)),
					INSERT_VIDEO_PICKED);
		}
	};
	// 视频 拍摄操作
	private View.OnClickListener videoTakeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Capture failures are only logged; a successful recording comes back under
			// INSERT_VIDEO_TAKE and is handled like a picked video.
			try {
				isUserGoto = true;
				PickUtils.doVideoTake(DiaryActivity.this, getString(
						R.string.not_find_file, getString(R.string.video)),
						INSERT_VIDEO_TAKE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 文本 选择后操作
	private View.OnClickListener txtOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isUserGoto = true;
			PickUtils.doTxtPick(DiaryActivity.this, getString(
					R.string.not_find_file, getString(R.string.text)),
					INSERT_TXT_PICKED);
		}
	};
	// 语音 选择后操作
	private View.OnClickListener audioOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isUserGoto = true;
			PickUtils.doAudioPick(DiaryActivity.this, getString(
					R.string.not_find_file, getString(R.string.audio)),
					INSERT_AUDIO_PICKED);
		}
	};
	// 语音 录制操作
	private View.OnClickListener audioTakeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same handling as video capture: failures are only logged, and a result under
			// INSERT_AUDIO_TAKE is treated like a picked audio file.
			try {
				isUserGoto = true;
				PickUtils.doAudioTake(DiaryActivity.this, getString(
						R.string.not_find_file, getString(R.string.audio)),
						INSERT_AUDIO_TAKE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Built in onCreate over onGestureListener, and fed touch events only in view mode by
	 * dispatchTouchEvent and onTouchEvent.
	 */
	private GestureDetector gestureDetector;
	/**
	 * A fling must travel more than 120 pixels horizontally, at over 200 pixels per second
	 * horizontally, to count as a page turn.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A right-to-left fling goes to the next entry and a left-to-right one to the
			// previous. For example, a fling from x=500 to x=300 at 800 px/s gives 200 > 120 and
			// 800 > 200, so next is called. Vertical movement is not checked.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				next();
				return true;
			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				prev();
				return true;
			}
			// Returning false for short or slow flings lets the event go on to normal handling.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diary);

		/* 根布局 */
		this.rootLl = (LinearLayout) findViewById(R.id.main_ll);

		// Both pickers get the full id and name lists before initData selects an entry from them.
		// Their visibility follows the user's settings, but save still reads their names while
		// they are hidden.
		this.editMoodView = (EImageView) this.findViewById(R.id.eiv_mood);
		this.editMoodView.setRes(getMoodIds(), getMoodNames(), moodsNumColumns);
		if (getLoginUser().isDiaryMood()) {
			this.editMoodView.setVisibility(View.VISIBLE);
		} else {
			this.editMoodView.setVisibility(View.GONE);
		}
		this.editWeatherView = (EImageView) this.findViewById(R.id.eiv_weather);
		this.editWeatherView.setRes(getWeatherIds(), getWeatherNames(),
				weathersNumColumns);
		if (getLoginUser().isDiaryWeather()) {
			this.editWeatherView.setVisibility(View.VISIBLE);
		} else {
			this.editWeatherView.setVisibility(View.GONE);
		}

		/* 日期控件 */
		this.edtv = (ETimeView) findViewById(R.id.etv_datetime);
		/* 标题 */
		this.eetTitle = (EEditText) findViewById(R.id.eet_title);
		// This pattern must match the one isEdited uses to format the stored time, or an unchanged
		// date would look edited.
		this.edtv.setTimePattern(getString(R.string.diary_time_pattern));
		// Tapping or focusing the title points the font tools at the title's color and size
		// through refreshOnFocusEInputButton.
		this.eetTitle.setOnClickListener(this);
		this.eetTitle.setOnFocusChangeListener(this);

		/**
		 * EInputButton 辅助按钮*
		 */
		// 父Layout
		this.inputContent = (FrameLayout) findViewById(R.id.input_content);
		/* 内容 */
		this.eetContent = (EEditText) findViewById(R.id.eet_content);
		this.eetContent.setOnClickListener(this);
		// The text watcher keeps the word-count label current; see afterTextChanged.
		this.eetContent.addTextChangedListener(this);
		this.eetContent.setOnFocusChangeListener(this);
		this.eetContent.setBackgroundLine(getLoginUser().isDiaryLine());
		// With auto-link on, web addresses, emails, phone numbers and map addresses in the content
		// become clickable, since Linkify.ALL is used.
		if (getLoginUser().isAutoLink()) {
			this.eetContent.setAutoLinkMask(Linkify.ALL);
		}

		this.eLinearLayout = (LinearLayout) this
				.findViewById(R.id.e_ll);

		// Font Size
		this.eFontSize = (EFontSize) findViewById(R.id.eFontSize1);
		this.eFontSize.setInputContent(this.inputContent, new EditText[] {
				this.eetTitle, this.eetContent });// 注册父Layout
		// Font Color
		this.eFontColor = (EFontColor) findViewById(R.id.eFontColor1);
		this.eFontColor.setInputContent(this.inputContent, new EditText[] {
				this.eetTitle, this.eetContent });// 注册父Layout
		// Insert Image
		this.eInsertImage = (EInsertImage) findViewById(R.id.eInsertImage);
		this.eInsertImage.setInputContent(this.inputContent, new EditText[] {
				this.eetTitle, this.eetContent });// 注册父Layout
		// Photo
		this.ePhotoBtn = (EPhotoBtn) findViewById(R.id.eOtherBut);
		this.ePhotoBtn.setInputContent(this.inputContent, this.rootLl,
				new EditText[] { this.eetTitle, this.eetContent });// 注册父Layout
		// Each pick and capture icon is routed to its listener above. The two back icons reuse the
		// photo listeners, and the radio group decides in onActivityResult whether the picture
		// goes into the content or becomes the background.
		this.ePhotoBtn.getPhotoIv().setOnClickListener(photoOnClickListener);
		this.ePhotoBtn.getPhotoTakeIv().setOnClickListener(
				photoTakeOnClickListener);
		this.ePhotoBtn.getVideoIv().setOnClickListener(videoOnClickListener);
		this.ePhotoBtn.getVideoTakeIv().setOnClickListener(
				videoTakeOnClickListener);
		this.ePhotoBtn.getTxtIv().setOnClickListener(txtOnClickListener);
		this.ePhotoBtn.getAudioIv().setOnClickListener(audioOnClickListener);
		this.ePhotoBtn.getAudioTakeIv().setOnClickListener(
				audioTakeOnClickListener);
		this.ePhotoBtn.getPhotoBackIv().setOnClickListener(
				photoOnClickListener);
		this.ePhotoBtn.getPhotoTakeBackIv().setOnClickListener(
				photoTakeOnClickListener);

		/* 字数计数 */
		this.tvContentCount = (TextView) this.findViewById(R.id.tv_content_count);
		// Seeds the label before any typing, because afterTextChanged only runs on changes.
		this.tvContentCount.setText(getResources().getString(
				R.string.words_count,
				eetContent.getWordsCount()));

		/* 保存按钮 */
		this.btSave = (Button) findViewById(R.id.bt_save);
		/* 修改按钮 */
		this.btModify = (Button) findViewById(R.id.bt_modify);
		/* 取消按钮 */
		this.btCancel = (Button) findViewById(R.id.bt_cancel);
		/* 上一页按钮 */
		this.btPrev = (Button) findViewById(R.id.bt_prev);
		/* 下一页按钮 */
		this.btNext = (Button) findViewById(R.id.bt_next);
		/* 更多按钮 */
		this.btMore = (DiaryMoreBtn) findViewById(R.id.bt_more);

		// Every button shares onClick and is told apart by its id, including the three in the
		// more-popup and the clear-background button.
		btSave.setOnClickListener(this);
		btModify.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		btPrev.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btMore.getShareBt().setOnClickListener(this);
		btMore.getExportBt().setOnClickListener(this);
		btMore.getDeleteBt().setOnClickListener(this);
		this.ePhotoBtn.getCleanBackBtn().setOnClickListener(this);

		gestureDetector = new GestureDetector(this, onGestureListener);

		this._noteBookIds = this.getIntent().getStringArrayExtra(KEY_NOTOBOOK_IDS);
		// Defaults to 0 when the intent has no index extra.
		this.currentIndex = getIntent().getIntExtra(KEY_NOTOBOOK_INDEX, 0);
		// The camera's output file is kept when this screen is recreated while the camera is open.
		if (savedInstanceState != null && savedInstanceState.getString(KEY_TAKE_FILE) != null) {
			this.takeFile = new File(savedInstanceState.getString(KEY_TAKE_FILE));
		}

		// initData ends in refreshEditable, so the mode-dependent visibility is settled before the
		// first draw.
		initData();
	}

	// 加载数据
	private void initData() {
		// A lookup failure is only logged and leaves noteBook unchanged. The null check below then
		// decides between showing an entry and starting a blank one.
		if (this._noteBookIds != null) {
			try {
				this.noteBook = super.getNoteBookManager().findNoteBookById(_noteBookIds[currentIndex]);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// 查看已有日记
		if (this.noteBook != null) {
			// Stored entries open read-only. Sizes are stored in sp and colors as strings that
			// Color.parseColor reads.
			this.isEditable = false;

			this.eetTitle.setText(this.noteBook.getTitle());
			this.eetTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.noteBook
					.getTitleFontSize());
			this.eetTitle.setTextColor(Color.parseColor(this.noteBook
					.getTitleFontColor()));

			this.edtv.setDate(this.noteBook.getNoteTime());

			this.eetContent.setText(this.noteBook.getContent());
			this.eetContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.noteBook.getContentFontSize());
			this.eetContent.setTextColor(Color.parseColor(this.noteBook
					.getContentFontColor()));

			// Mood and weather are stored by name. The picker needs both the image id resolved
			// from that name and the name itself, since save and isEdited read the name back.
			this.editMoodView.setImgResId(getMoodIdByName(this.noteBook
					.getMood()));
			this.editMoodView.setImgName(this.noteBook.getMood());
			this.editWeatherView.setImgResId(getWeatherIdByName(this.noteBook
					.getWeather()));
			this.editWeatherView.setImgName(this.noteBook.getWeather());

			// Restores the background from its stored name, which also sets rootLl's tag that
			// isEdited and save rely on.
			this.setNoteBookBackground(noteBook.getBackground());
		} else {
			// A blank entry opens in edit mode with the first mood and weather preselected.
			this.isEditable = true;

			this.editMoodView.setImgResId(this.getMoodIds()[0]);
			this.editMoodView.setImgName(this.getMoodNames()[0]);
			this.editWeatherView.setImgResId(this.getWeatherIds()[0]);
			this.editWeatherView.setImgName(this.getWeatherNames()[0]);

			// font size
			if (getLoginUser().getDefaultTitleFontSize() > 0) {
				this.eetTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getLoginUser().getDefaultTitleFontSize());
			} else {
				this.eetTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.font_size_default));
			}
			if (getLoginUser().getDefaultContentFontSize() > 0) {
				this.eetContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getLoginUser().getDefaultContentFontSize());
			} else {
				this.eetContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.font_size_default));
			}

			// font color
			if (!TextUtils.isEmpty(getLoginUser().getDefaultTitleFontColor())) {
				this.eetTitle.setTextColor(Color.parseColor(getLoginUser()
						.getDefaultTitleFontColor()));
			} else {
				this.eetTitle.setTextColor(getResources().getColor(
						R.color.font_color_default));
			}
			if (!TextUtils.isEmpty(getLoginUser()
					.getDefaultContentFontColor())) {
				this.eetContent.setTextColor(Color.parseColor(getLoginUser()
						.getDefaultContentFontColor()));
			} else {
				this.eetContent.setTextColor(getResources().getColor(
						R.color.font_color_default));
			}
		}

		this.refreshEditable();
	}

	/*
	 * 监听系统消息
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open tool panel and consumes the key. Only a second Back goes on to
		// the normal handling and so to finish.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& this.inputContent.getVisibility() == View.VISIBLE) {
			this.inputContent.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After the orientation calls, the same listeners as in onCreate are set again on the
		// views the photo tool's getters return, so its icons stay wired.
		this.eInsertImage.onScreenOrientation(newConfig.orientation);
		this.ePhotoBtn.onScreenOrientation(newConfig.orientation);
		this.ePhotoBtn.getPhotoIv().setOnClickListener(photoOnClickListener);
		this.ePhotoBtn.getPhotoTakeIv().setOnClickListener(
				photoTakeOnClickListener);
		this.ePhotoBtn.getVideoIv().setOnClickListener(videoOnClickListener);
		this.ePhotoBtn.getVideoTakeIv().setOnClickListener(
				videoTakeOnClickListener);
		this.ePhotoBtn.getTxtIv().setOnClickListener(txtOnClickListener);
		this.ePhotoBtn.getAudioIv().setOnClickListener(audioOnClickListener);
		this.ePhotoBtn.getAudioTakeIv().setOnClickListener(
				audioTakeOnClickListener);
		this.ePhotoBtn.getPhotoBackIv().setOnClickListener(
				photoOnClickListener);
		this.ePhotoBtn.getPhotoTakeBackIv().setOnClickListener(
				photoTakeOnClickListener);
		this.eFontColor.onScreenOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题聚焦
		case R.id.eet_title:
			refreshOnFocusEInputButton(R.id.eet_title);
			break;
		// 内容聚焦
		case R.id.eet_content:
			refreshOnFocusEInputButton(R.id.eet_content);
			break;

		// 上一页
		case R.id.bt_prev:
			prev();
			break;
		// 下一页
		case R.id.bt_next:
			next();
			break;
		// 保存
		case R.id.bt_save:
			// An entry whose title and content are both empty is refused with a dialog whose
			// button only closes it, and the entry stays in edit mode.
			if (!beforeSaveCheck()) {// 保存前的数据验证
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.title_or_content_not_null)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).show();
				break;
			}
			// Leaves edit mode before saving. This hides the soft keyboard and tool panel, and
			// finish no longer prompts for this entry.
			this.isEditable = false;
			this.refreshEditable();
			this.save();
			break;
		// 修改
		case R.id.bt_modify:
			this.isEditable = true;
			this.refreshEditable();

			this.eetTitle.requestFocus();
			break;
		// 取消
		case R.id.bt_cancel:
			this.finish();
			break;

		// Each popup action dismisses the popup first, so it does not stay over the share chooser,
		// the export toast or the delete dialog.
		case R.id.share_bt:
			this.btMore.getPopupWindow().dismiss();
			this.shareDiary();
			break;

		case R.id.export_bt:
			this.btMore.getPopupWindow().dismiss();
			this.export();
			break;

		case R.id.delete_bt:
			this.btMore.getPopupWindow().dismiss();
			this.delete();
			break;
		// Passing null clears the background to transparent and the tag to null.
		case R.id.clean_back_btn:
			this.setNoteBookBackground(null);
			break;
		}
	}

	private void shareDiary() {
		// The share button sits in the more-popup, which refreshEditable shows only in view mode.
		// View mode is reached with noteBook either loaded by initData or created by save, so
		// noteBook is set here.
		String title = EEditText.getWords(this.eetTitle.getText().toString(),
				"？");
		String content = EEditText.getWords(noteBook.toString(DiaryActivity.this),
				"？");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(intent,
				getString(R.string.share_diary)));
		// Share, export and save each log an analytics event. Export logs its event even when
		// exporting failed.
		MobclickAgent.onEvent(this, UmengCommon.key_share_diary_id);
	}

	private void export() {
		try {
			// Export failures are only logged. On success, the toast appends the exported file's
			// name.
			File file = this.noteBook.exportTextFile(DiaryActivity.this);
			MyToast.showToast(
					DiaryActivity.this,
					getString(R.string.handle_success,
							getString(R.string.export))
							+ "："
							+ file.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onEvent(this, UmengCommon.key_export_diary_id);
	}

	// 根据聚焦的输入框，刷新eInputButton中的内容
	private void refreshOnFocusEInputButton(int resid) {
		// Closes any open tool panel and loads the focused editor's current color and pixel text
		// size into the font tools. The radio0 option, which onActivityResult treats as inserting
		// into the content, is hidden while the title has focus and shown for the content.
		switch (resid) {
		case R.id.eet_title:
			this.inputContent.setVisibility(View.GONE);
			this.eFontColor.setFontColor(this.eetTitle.getCurrentTextColor());
			this.eFontSize.setFontSize(this.eetTitle.getTextSize());

			this.ePhotoBtn.getRadioGroup().findViewById(R.id.radio0)
					.setVisibility(View.GONE);
			break;
		case R.id.eet_content:
			this.inputContent.setVisibility(View.GONE);
			this.eFontColor
					.setFontColor(this.eetContent.getCurrentTextColor());
			this.eFontSize.setFontSize(eetContent.getTextSize());

			this.ePhotoBtn.getRadioGroup().findViewById(R.id.radio0)
					.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * 验证是否进行过修改
	 */
	private boolean isEdited() {
		// For a stored entry, returns true at the first field that differs from what save would
		// write. Colors are compared as ARGB ints and the date as formatted text, so a time change
		// finer than the diary pattern does not count. For a blank entry, any title or content
		// counts as an edit.
		if (noteBook != null) {
			if (!this.editMoodView.getImgName()
					.equals(this.noteBook.getMood())) {
				return true;
			}
			if (!this.editWeatherView.getImgName().equals(
					this.noteBook.getWeather())) {
				return true;
			}
			if (this.eetTitle.getCurrentTextColor() != Color
					.parseColor(this.noteBook.getTitleFontColor())) {
				return true;
			}
			if (this.eetContent.getCurrentTextColor() != Color
					.parseColor(this.noteBook.getContentFontColor())) {
				return true;
			}
			if (!this.edtv.getText().equals(
					DateUtils.formatDate(this.noteBook.getNoteTime(),
							getString(R.string.diary_time_pattern)))) {
				return true;
			}
			if (!this.eetTitle.getText().toString()
					.equals(this.noteBook.getTitle())) {
				return true;
			}
			if (!this.eetContent.getText().toString()
					.equals(this.noteBook.getContent())) {
				return true;
			}
			// The background counts as changed when either side is non-null and differs from the
			// other. For example, tag null with stored "color_#ffffff" triggers the second clause,
			// tag "a.jpg" with stored null triggers the first, and both null means no change.
			if ((this.rootLl.getTag() != null && !String.class.cast(this.rootLl
					.getTag()).equals(noteBook.getBackground()))
					|| (noteBook.getBackground() != null && !noteBook.getBackground()
							.equals(String.class.cast(this.rootLl.getTag())))) {
				return true;
			}
		} else {
			if (this.eetTitle.getText().length() > 0) {
				return true;
			}
			if (this.eetContent.getText().length() > 0) {
				return true;
			}
		}
		return false;
	}

	// 保存前验证
	private boolean beforeSaveCheck() {
		// A save needs at least one character in the title or the content.
		if (this.eetTitle.getText().length() <= 0
				&& this.eetContent.getText().length() <= 0) {
			return false;
		}
		return true;
	}

	@Override
	public void finish() {
		// 如果处于可编辑状态，验证是否有修改，如果有提示保存
		if (isEditable && this.isEdited()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.diary_is_not_save)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									save();
									DiaryActivity.super.finish();
								}
							})
					.setNegativeButton(R.string.not_save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									DiaryActivity.super.finish();
								}
							}).show();
		} else {
			super.finish();
		}
	}

	private void save() {
		// Snapshot of the text. Tag positions are taken from it, while the inserts and appends
		// below change the live editor.
		String content = this.eetContent.getText().toString();

		// 媒体标签后紧跟换行时，在其后插入空格；并保证内容以换行结尾
		List<TextSpan> textSpans = EEditText.getTextSpan(0, content);
		if (textSpans != null && !textSpans.isEmpty()) {
			String tmpStr;
			// Later tags first, so each inserted space leaves the indexes of the earlier tags valid.
			for (int i = textSpans.size() - 1; i >= 0; i--) {
				TextSpan textSpan = textSpans.get(i);
				tmpStr = textSpan.getName();
				// Only image, video and audio tags directly followed by a newline get a space
				// inserted at their end index. For example, a tag ending at index 10 with "\n" at
				// index 10 gets " " there, which pushes the newline to index 11.
				if ((TextSpan.NAME_IMAGE.equals(tmpStr) || TextSpan.NAME_VIDEO.equals(tmpStr) || TextSpan.NAME_AUDIO
						.equals(tmpStr))
						&& content.length() > textSpan.getEndIndex()
						&& content.substring(textSpan.getEndIndex(),
								textSpan.getEndIndex() + 1).equals("\n")) {
					this.eetContent.getText().insert(textSpan.getEndIndex(),
							" ");
				}
			}
			// 判断末尾
			TextSpan lastTextSpan = textSpans.get(textSpans.size() - 1);
			// The tail after the last tag is checked on the snapshot. Nothing after it appends a
			// space and a newline, text without any newline appends just a newline, and text that
			// already contains one is left alone.
			if (content.substring(lastTextSpan.getEndIndex()).length() == 0) {
				this.eetContent.append(" ");
				this.eetContent.append("\n");
			} else if (!content.substring(lastTextSpan.getEndIndex()).contains(
					"\n")) {
				this.eetContent.append("\n");
			}
		}

		// The first save creates the entry, ties it to the logged-in user and sets its creation
		// time; later saves update the same object.
		if (this.noteBook == null) {
			this.noteBook = new NoteBook();
			this.noteBook.setUser(getLoginUser());
			this.noteBook.setCreateTime(new Date());
		}

		// Newlines are stripped from the title before storing.
		this.noteBook.setTitle(this.eetTitle.getText().toString()
				.replaceAll("\n", ""));
		this.noteBook.setContent(this.eetContent.getText().toString());
		this.noteBook.setNoteTime(this.edtv.getDate());
		this.noteBook.setUpdateTime(new Date());
		// The background name comes from the root layout's tag, which setNoteBookBackground keeps
		// in step with what is shown.
		this.noteBook.setBackground((String) rootLl.getTag());

		// Colors are stored as "#" plus Integer.toHexString of the ARGB value. For example, opaque
		// black 0xFF000000 becomes "#ff000000", which Color.parseColor reads back in initData.
		// Sizes are converted from pixels back to sp to match how initData applies them.
		this.noteBook.setTitleFontColor("#"
				+ Integer.toHexString(this.eetTitle.getCurrentTextColor()));
		this.noteBook.setTitleFontSize(ContextUtils.px2sp(
				this.eetTitle.getContext(), this.eetTitle.getTextSize()));
		this.noteBook.setContentFontColor("#"
				+ Integer.toHexString(this.eetContent.getCurrentTextColor()));
		this.noteBook.setContentFontSize(ContextUtils.px2sp(
				this.eetContent.getContext(), this.eetContent.getTextSize()));
		this.noteBook.setMood(this.editMoodView.getImgName());
		this.noteBook.setWeather(this.editWeatherView.getImgName());

		try {
			// A database failure is logged and reported with a toast, and the screen stays in view
			// mode.
			super.getNoteBookManager().saveNoteBook(this.noteBook,true);
		} catch (SQLException e) {
			e.printStackTrace();
			MyToast.showToast(this,
					getString(R.string.handle_fail, getString(R.string.save)));
		}
		MobclickAgent.onEvent(this, UmengCommon.key_save_diary_id);
	}

	private void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				this.getString(R.string.is_delete,
						this.getString(R.string.diary)))
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete button is only shown in view mode, where noteBook is
								// set. Either way finish follows, and with isEditable false it
								// closes without a prompt.
								if (noteBook != null) {
									try {
										DiaryActivity.this.getNoteBookManager()
										.deleteNoteBook(noteBook,true);
									} catch (SQLException e) {
										e.printStackTrace();
										MyToast.showToast(
												DiaryActivity.this,
												DiaryActivity.this
														.getString(
																R.string.handle_fail,
																DiaryActivity.this
																		.getString(R.string.delete)));
									}
								}
								DiaryActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void refreshEditable() {
		if (!isEditable) {
			this.inputContent.setVisibility(View.GONE);
		}
		// The cancel button reads "cancel" while editing and "back" while viewing; both call
		// finish.
		this.btCancel.setText(isEditable ? R.string.cancel : R.string.back);

		this.edtv.setEditable(isEditable);
		this.eetContent.setEditable(isEditable);
		this.eetTitle.setEditable(isEditable);
		this.editMoodView.setEditable(isEditable);
		this.editWeatherView.setEditable(isEditable);

		// The tool row turns INVISIBLE rather than GONE, so it keeps its space in view mode.
		this.eLinearLayout.setVisibility(isEditable ? View.VISIBLE
				: View.INVISIBLE);

		this.btMore.setVisibility(isEditable ? View.GONE : View.VISIBLE);
		this.btSave.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		this.btModify.setVisibility(isEditable ? View.GONE : View.VISIBLE);
		// Paging buttons appear only in view mode, and only when there is an id list to page
		// through.
		this.btPrev.setVisibility(!isEditable && _noteBookIds != null ? View.VISIBLE
				: View.GONE);
		this.btNext.setVisibility(isEditable || _noteBookIds == null ? View.GONE
				: View.VISIBLE);

		// Leaving edit mode also hides the soft keyboard.
		if (!isEditable) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(
					this.eetContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * EditText 输入前
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * EditText 输入
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * EditText 输入后
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Recounts the whole content after every change, including text that save or
		// onActivityResult inserts.
		this.tvContentCount.setText(getResources().getString(R.string.words_count,
						this.eetContent.getWordsCount()));
	}

	/**
	 * EditText 焦点改变
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters. The view id picks the title or content branch, and any other
		// id does nothing.
		if (hasFocus) {
			this.refreshOnFocusEInputButton(v.getId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns with no change. er holds the message for the current kind and
		// is shown by the catch when any step below throws; if no kind matched, it stays null and
		// the unknown-error text is used.
		if (resultCode != RESULT_OK) {
			return;
		}
		String er = null;
		try {
			if (INSERT_PHOTO_PICKED == requestCode) {
				File file = null;
				er = getString(R.string.not_find_file, getString(R.string.photo));
				// Content URIs are resolved to a file through ContextUtils, and file URIs are used
				// by their path directly.
				if (data.getData().getScheme().equals("content")) {
					file = ContextUtils.uriImage2File(DiaryActivity.this,
							data.getData());
				} else if (data.getData().getScheme().equals("file")) {
					file = new File(data.getData().getPath());
				}
				if (!MediaFileUtils.isImageFileType(file.getName())) {
					MyToast.showToast(
							this,
							this.getString(R.string.file_format_error,
									getString(R.string.photo)));
					return;
				}
				// The stored name is md5_16 of the source path plus its file type, so picking the
				// same file again yields the same name.
				String imageName = StringUtils.md5_16(file.getPath())
						+ FileUtils.getFileType(file);

				// 插入内容 或 设为背景
				if (R.id.radio0 == this.ePhotoBtn.getRadioGroup()
						.getCheckedRadioButtonId()) {
					getNoteBookManager().savePhoto(file, imageName);
					this.eetContent.insertImage(imageName);
				} else if (R.id.radio1 == this.ePhotoBtn.getRadioGroup()
						.getCheckedRadioButtonId()) {
					getNoteBookManager().savePhoto(file, imageName);
					this.setNoteBookBackground(imageName);
				}
			} else if (INSERT_PHOTO_TAKE == requestCode) {
				er = getString(R.string.not_find_file, getString(R.string.photo));
				// The camera wrote to takeFile, so the result intent is not read in this branch.
				if (!MediaFileUtils.isImageFileType(takeFile.getName())) {
					MyToast.showToast(
							this,
							this.getString(R.string.file_format_error,
									getString(R.string.photo)));
					return;
				}
				// 插入内容 或 设为背景
				if (R.id.radio0 == this.ePhotoBtn.getRadioGroup()
						.getCheckedRadioButtonId()) {
					// An inserted capture also passes through saveSmallPhoto. A capture set as
					// background is used straight from the big-image folder it was written to.
					getNoteBookManager().saveSmallPhoto(takeFile);
					this.eetContent.insertImage(takeFile.getName());
				} else if (R.id.radio1 == this.ePhotoBtn.getRadioGroup()
						.getCheckedRadioButtonId()) {
					this.setNoteBookBackground(takeFile.getName());
				}
			} else if (INSERT_VIDEO_PICKED == requestCode
					|| INSERT_VIDEO_TAKE == requestCode) {
				er = getString(R.string.not_find_file, getString(R.string.video));
				File file = null;
				if (data.getData().getScheme().equals("content")) {
					file = ContextUtils.uriVideo2File(DiaryActivity.this,
							data.getData());
				} else if (data.getData().getScheme().equals("file")) {
					file = new File(data.getData().getPath());
				}
				if (!MediaFileUtils.isVideoFileType(file.getName())) {
					MyToast.showToast(DiaryActivity.this, getString(R.string.file_format_error,
									getString(R.string.video)));
					return;
				}
				// Video and audio are copied into the app's own folder under a name derived from
				// the source path, and the editor refers to them by that name only.
				String videoName = StringUtils.md5_16(file.getPath())
						+ FileUtils.getFileType(file);
				String videoPath = SdCardUtils
						.getSdCardFilePath(DiaryActivity.this.getPackageName()
								+ DiaryActivity.this
										.getString(R.string.video_path)
								+ videoName);
				FileUtils.copyFile(file, new File(videoPath));// 同步到指定目录
				this.eetContent.insertVideo(videoName);
			} else if (INSERT_AUDIO_PICKED == requestCode
					|| INSERT_AUDIO_TAKE == requestCode) {
				er = getString(R.string.not_find_file, getString(R.string.audio));
				File file = null;
				if (data.getData().getScheme().equals("content")) {
					file = ContextUtils.uriAudio2File(DiaryActivity.this,
							data.getData());
				} else if (data.getData().getScheme().equals("file")) {
					file = new File(data.getData().getPath());
				}
				if (!MediaFileUtils.isAudioFileType(file.getName())) {
					MyToast.showToast(DiaryActivity.this, getString(R.string.file_format_error,
									getString(R.string.audio)));
					return;
				}
				String voiceName = StringUtils.md5_16(file.getPath())
						+ FileUtils.getFileType(file);
				String voicePath = SdCardUtils
						.getSdCardFilePath(DiaryActivity.this.getPackageName()
								+ DiaryActivity.this
										.getString(R.string.audio_path)
								+ voiceName);
				FileUtils.copyFile(file, new File(voicePath));// 同步到指定目录
				this.eetContent.insertAudio(voiceName);
			} else if (INSERT_TXT_PICKED == requestCode) {
				er = getString(R.string.not_find_file, getString(R.string.text));
				String path = data.getData().getPath();
				// Only paths ending in .txt or .TXT are accepted. The file is read as UTF-8 and
				// inserted at the cursor.
				if (!path.endsWith(".txt") && !path.endsWith(".TXT")) {
					MyToast.showToast(DiaryActivity.this, getString(R.string.file_format_error,
							getString(R.string.text)));
					return;
				}
				String fileStr = FileUtils.file2String(new File(path), "UTF-8");
				this.eetContent.getEditableText().insert(
						this.eetContent.getSelectionStart(), fileStr);
			}
		} catch (Exception e) {
			MyToast.showToast(DiaryActivity.this, null == er ? getString(R.string.unknown_error): er);
		}
	}

	private void setNoteBookBackground(String backgroundName) {
		// Background names are resolved by prefix: "sysback_" names a drawable resource, "color_"
		// carries a color string after the prefix, and anything else is a picture file in the
		// big-image folder, decoded to the screen size.
		if (!TextUtils.isEmpty(backgroundName)) {
			if (backgroundName.startsWith("sysback_")) {
				int _resId = this.getResources().getIdentifier(backgroundName,
						"drawable", this.getPackageName());
				this.rootLl.setBackgroundResource(_resId);
				this.rootLl.setTag(backgroundName);
			} else if (backgroundName.startsWith("color_")) {
				// For example, "color_#336699" becomes "#336699". A color that fails to parse is
				// ignored and leaves both the background and the tag untouched.
				String strColor = backgroundName.replace("color_", "");
				try {
					this.rootLl.setBackgroundColor(Color.parseColor(strColor));
					this.rootLl.setTag(backgroundName);
				} catch (Exception e) {
				}
			} else {
				Display display = this.getWindowManager().getDefaultDisplay();
				try {
					String backgroundPath = SdCardUtils
							.getSdCardFilePath(DiaryActivity.this
									.getPackageName()
									+ DiaryActivity.this
											.getString(R.string.images_big_path)
									+ backgroundName);
					Drawable dw = new BitmapDrawable(ImageUtils.file2Bitmap(
							new File(backgroundPath), display.getWidth(),
							display.getHeight()));
					if (dw != null) {
						this.rootLl.setBackgroundDrawable(dw);
					}
					// The tag is set even if the decoded drawable was null, so the stored name is
					// kept for save.
					this.rootLl.setTag(backgroundName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// A null or empty name clears the background to transparent with a null tag, which
			// save stores as no background.
			this.rootLl.setBackgroundColor(Color.TRANSPARENT);
			this.rootLl.setTag(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Leaving for anything other than a picker, with unsaved edits, saves the entry
		// automatically. The flag is then reset, so it covers only one departure.
		if (!this.isUserGoto && isEditable && isEdited()) {
			this.save();
		}
		this.isUserGoto = false;
		if (this.takeFile != null) {
			outState.putString(KEY_TAKE_FILE, this.takeFile.getPath());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 浏览状态下由手势处理滑动翻页
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipe paging needs the slide-page setting, view mode and an id list; otherwise touches
		// get the default handling.
		if (!super.getLoginUser().isSlidePage() || isEditable || _noteBookIds == null) {
			return super.onTouchEvent(event);
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 浏览状态下先将事件交给手势识别，再正常分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here lets it see touches before child views such as the read-only
		// editors consume them. The event is still dispatched normally afterwards.
		if (super.getLoginUser().isSlidePage() && !isEditable && _noteBookIds != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Pager callbacks are required by the interface and do nothing.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void prev() {
		// At the first entry a toast is shown instead. Otherwise the index moves back and initData
		// reloads the view, including the mode and background.
		if (this.currentIndex <= 0) {
			MyToast.showToast(DiaryActivity.this, R.string.not_prev);
			return;
		}
		this.currentIndex -= 1;
		initData();
	}

	private void next() {
		// Same bound at the last entry. For example, with 5 ids, index 4 shows the toast and index
		// 3 moves to 4.
		if (this.currentIndex >= this._noteBookIds.length - 1) {
			MyToast.showToast(DiaryActivity.this, R.string.not_next);
			return;
		}
		this.currentIndex += 1;
		initData();
	}
}
