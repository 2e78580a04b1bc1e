/*
 * Shows the logged-in user's entries in an expandable list grouped by formatted note time. It also
 * offers search, a select mode for bulk delete or export, and buttons that open other screens.
 * onResume loads every entry into noteBooksAll, and refreshListData filters it by searchKey into
 * noteBooks. refreshListData then rebuilds headData, groupData and childData in parallel, and the
 * adapter callbacks read them by group index. Checked state is kept in the adapter as flat
 * positions into noteBooks, and the visibility of deleteCB marks whether select mode is on.
 * DoSelectAsyncTask runs the chosen action in the background, then rebuilds the list and leaves
 * select mode.
 */
package com.welravio.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.note.common.MyToast;
import com.welravio.note.entity.NoteBook;
import com.welravio.note.entity.User;
import com.welravio.note.view.EEditText;
import com.welravio.note.view.MyCheckBox;
import com.welravio.note.view.SearchBar;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.async.ProDialogAsyncTask;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.view.QExpandableListView;
import com.ixlanix.core.view.adapter.QExpandableListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

	private QExpandableListView qExpandableListView;

	/**
	 * 日志列表头
	 */
	private List<NoteBook> headData = new ArrayList<NoteBook>();

	/**
	 * One title per group, parallel to headData and childData, so index i in all three lists
	 * describes the same group.
	 */
	private List<String> groupData = new ArrayList<String>();

	/**
	 * Entries of each group in the order they appear in noteBooks; each list's size is the count
	 * shown on the group row and the header.
	 */
	private List<ArrayList<NoteBook>> childData = new ArrayList<ArrayList<NoteBook>>();

	private QExpandableListAdapter<NoteBook> qExpandableListAdapter;

	private QExpandableListAdapter.HeaderCall headerCall;

	private TopBar topBar;

	private SearchBar searchBar;
	/**
	 * 写日志的Button
	 */
	private Button btWriteDiary;

	private Button btMore;

	/**
	 * The list on screen: either noteBooksAll itself or the search result. Checked positions and
	 * child tags are indexes into it.
	 */
	private List<NoteBook> noteBooks;

	/**
	 * Every entry of the logged-in user, reloaded in onResume and after a deletion.
	 */
	private List<NoteBook> noteBooksAll;

	/**
	 * 搜索条件
	 */
	private String searchKey;

	/**
	 * Select-all box, inflated rather than found because showSelect moves it into and out of the
	 * top bar's right container. Its visibility is the test the other methods use for select mode.
	 */
	private MyCheckBox deleteCB;

	private LinearLayout writeLL;

	private LinearLayout deleteLL;

	private Button deleteBtn;

	private Button cancelBtn;

	private ItemCbOnCheckedChangeListener itemCbOnCheckedChangeListener;

	/**
	 * Set by the left (export) or right (delete) top bar button before entering select mode; read
	 * again by the dialog, the button text and the background task.
	 */
	private SelectType selectType = SelectType.DELETE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		deleteCB = (MyCheckBox) ContextUtils.inflateView(this, R.layout.default_checkbox, null);
		topBar = (TopBar) findViewById(R.id.topBar1);
		searchBar = (SearchBar) findViewById(R.id.searchBar1);
		btWriteDiary = (Button) findViewById(R.id.bt_write_diary);
		btMore = (Button) findViewById(R.id.bt_more);
		qExpandableListView = (QExpandableListView) findViewById(R.id.listView1);
		writeLL = (LinearLayout) findViewById(R.id.write_ll);
		deleteLL = (LinearLayout) findViewById(R.id.delete_ll);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);

		qExpandableListView.setHeaderView(ContextUtils.inflateView(this, R.layout.notebook_group_item, null));

		searchBar.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key is read only on a search click; an empty key makes refreshListData show
				// every entry.
				searchKey = ((EditText) searchBar.findViewById(R.id.et_input)).getText().toString();
				refreshListData();
			}
		});

		topBar.getLeftBt().setOnClickListener(this);
		topBar.getRightBt().setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		qExpandableListView.setOnChildClickListener(this);
		btWriteDiary.setOnClickListener(this);
		btMore.setOnClickListener(this);
		deleteCB.setOnCheckedChangeListener(new DeleteCbOnCheckedChangeListener());
		deleteCB.setVisibility(View.GONE);
		itemCbOnCheckedChangeListener = new ItemCbOnCheckedChangeListener();

		// Fills the list's header view for a group by recomputing its title from the group's first
		// entry, with the same pattern fallback refreshListData uses, so the header text matches
		// the group row.
		headerCall = new QExpandableListAdapter.HeaderCall() {

			@Override
			public void callView(View view, int groupPosition, int childPosition) {
				((TextView) view.findViewById(R.id.grouptag_tv)).setText("-");
				NoteBook noteBook = headData.get(groupPosition);
				String pat = getLoginUser().getListGroupPattern();
				if (TextUtils.isEmpty(pat)) {
					pat = getString(R.string.head_group_month_pattern);
				}
				String title = DateUtils.formatDate(noteBook.getNoteTime(), pat);
				((TextView) view.findViewById(R.id.tv_title)).setText(title);
				((TextView) view.findViewById(R.id.count_tv)).setText(Integer.toString(childData.get(groupPosition).size()));
			}
		};

		// The three lists are never reassigned; refreshListData clears and refills them in place,
		// then calls notifyDataSetChanged.
		qExpandableListAdapter = new QExpandableListAdapter<NoteBook>(this, qExpandableListView, headerCall, groupData,
				R.layout.notebook_group_item, new MyGroupCall(), childData, R.layout.notebook_list_item, new MyChildCall());

		qExpandableListView.setAdapter(qExpandableListAdapter);

		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A restart request closes this screen through exit() and opens StartActivity.
		String valueString = intent.getStringExtra(KEY_GOTO_STRING);
		if (VALUE_GOTO_RESTART.equals(valueString)) {
			exit();
			startActivity(StartActivity.class);
		}
	}

	private class MyGroupCall implements QExpandableListAdapter.GroupCall {

		/**
		 * Group rows show "-" when expanded and "+" otherwise, the title from groupData, and the
		 * size of that group's child list.
		 */
		@Override
		public void callView(View view, int position, boolean isExpand, Object item) {
			((TextView) view.findViewById(R.id.grouptag_tv)).setText(isExpand ? "-" : "+");
			((TextView) view.findViewById(R.id.tv_title)).setText((String) item);
			((TextView) view.findViewById(R.id.count_tv)).setText(Integer.toString(childData.get(position).size()));
		}
	}

	private class MyChildCall implements QExpandableListAdapter.ChildCall<NoteBook> {

		@Override
		public void callView(View view, int groupPosition, int childPosition, int allPosition, NoteBook item) {

			try {
				// Reloads the entry by id so the row shows stored values. If the query throws, the
				// list's copy is used; if it returns null, the row is left unfilled.
				item = getNoteBookManager().findNoteBookById(item.getId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (item != null) {
				if (getLoginUser().isDiaryMood()) {
					ImageView moodIv = (ImageView) view.findViewById(R.id.mood_iv);
					moodIv.setImageResource(getMoodIdByName(item.getMood()));
					moodIv.setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.mood_iv).setVisibility(View.GONE);
				}
				view.findViewById(R.id.mood_iv).setVisibility(getLoginUser().isDiaryMood() ? View.VISIBLE : View.GONE);

				TextView title = (TextView) view.findViewById(R.id.tv_title);
				if (TextUtils.isEmpty(item.getTitle())) {
					title.setText(R.string.untitled);
				} else {
					// Non-empty titles are turned into a span by EEditText, sized to the title's
					// text size.
					Spannable spannable = EEditText.formatTextToSpan(getEmojiManager(),
							new SpannableString(item.getTitle()), EEditText.getTextSpan(0, item.getTitle()),
							(int) title.getTextSize(), (int) title.getTextSize());
					title.setText(spannable);
				}
				// The flat position is stored as the tag so onChildClick can tell DiaryActivity
				// which entry was tapped.
				title.setTag(allPosition);

				((TextView) view.findViewById(R.id.date_tv)).setText(
						DateUtils.formatDate(item.getNoteTime(), getString(R.string.child_time_pattern)));

				if (getLoginUser().isDiaryWeather()) {
					ImageView weatherIv = (ImageView) view.findViewById(R.id.weather_iv);
					weatherIv.setImageResource(getWeatherIdByName(item.getWeather()));
					weatherIv.setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.weather_iv).setVisibility(View.GONE);
				}

				MyCheckBox delete_cb = (MyCheckBox) view.findViewById(R.id.delete_cb);
				// The tag and listener are set on every bind, so the row's checkbox reports the
				// position it now shows.
				delete_cb.setTag(allPosition);
				delete_cb.setOnCheckedChangeListener(itemCbOnCheckedChangeListener);
				// In select mode the arrow gives way to the checkbox, whose state comes from the
				// adapter; outside it the box is hidden and unchecked.
				if (deleteCB.getVisibility() == View.VISIBLE) {
					view.findViewById(R.id.arrows_iv).setVisibility(View.GONE);
					delete_cb.setVisibility(View.VISIBLE);
					delete_cb.setChecked(qExpandableListAdapter.isChecked(allPosition));
				} else {
					view.findViewById(R.id.arrows_iv).setVisibility(View.VISIBLE);
					delete_cb.setVisibility(View.GONE);
					delete_cb.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		long st = System.currentTimeMillis();
		
		try {
			User user = getLoginUser();
			if (user == null) {
				// With no logged-in user, one is looked up and logged in before the entries load.
				user = findUser();
				login(user);
			}
			// If the query throws, noteBooksAll keeps its old value. With no search key, a null
			// list gives an empty screen in refreshListData.
			noteBooksAll = getNoteBookManager().findAllNoteBooks(user.getId());
			Log.e("time", "noteBooksAll " + (System.currentTimeMillis() - st) + " ms");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		refreshListData();
		Log.e("time", "refreshListData " + (System.currentTimeMillis() - st) + " ms");
	}

	private void initData() {
		showSelect(false);
	}

	private void refreshListData() {
		// Checks are cleared on every refresh because old positions would not match the rebuilt
		// list.
		headData.clear();
		groupData.clear();
		childData.clear();
		qExpandableListAdapter.checkedAll(false);
		deleteCB.setChecked(false);
		refreshTitle();

		if (TextUtils.isEmpty(searchKey)) {
			noteBooks = noteBooksAll;
		} else {
			noteBooks = getNoteBookManager().findNoteBooksLikeKey(noteBooksAll, searchKey);
		}

		if (noteBooks != null && noteBooks.size() > 0) {
			String temp = null;
			ArrayList<NoteBook> childList = null;
			// Consecutive entries with the same formatted title share a group. For example, if
			// titles come out A, A, B, A, three groups are built (A with 2, B with 1, A with 1),
			// since only the previous title is compared.
			for (int i = 0; i < noteBooks.size(); i++) {
				NoteBook noteBook = noteBooks.get(i);
				String pat = getLoginUser().getListGroupPattern();
				if (TextUtils.isEmpty(pat)) {
					pat = getString(R.string.head_group_month_pattern);
				}
				String title = DateUtils.formatDate(noteBook.getNoteTime(), pat);
				if (temp == null || !temp.equals(title)) {
					temp = title;
					headData.add(noteBook);
					groupData.add(title);
					childList = new ArrayList<NoteBook>();
					childData.add(childList);
				}
				childList.add(noteBook);
			}
			// Runs only when at least one entry exists, so group 0 is present; the list opens with
			// it expanded.
			qExpandableListView.expandGroup(0);
			qExpandableListAdapter.setGroupClickStatus(0, 1);
		}
		qExpandableListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_more:
			startActivity(MoreActivity.class);
			break;
		case R.id.delete_btn:
			deleteSeleted();
			break;
		case R.id.cancel_btn:
			showSelect(false);
			break;
		case R.id.bt_write_diary:
			startActivity(DiaryActivity.class);
			break;
		case R.id.bt_left:
			// 导出按钮
			selectType = SelectType.EXPORT;
			showSelect(true);
			break;
		case R.id.bt_right:
			// 选择按钮
			selectType = SelectType.DELETE;
			showSelect(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps checked flat positions back to entries. This is valid only while noteBooks is the list
	 * the positions were taken from.
	 */
	private List<NoteBook> getCheckedNoteBooks() {
		List<NoteBook> result = new ArrayList<NoteBook>();
		for (int position : qExpandableListAdapter.getCheckedPositions()) {
			NoteBook book = noteBooks.get(position);
			result.add(book);
		}
		return result;
	}

	private void deleteSeleted() {
		final String doMethod = getString(selectType == SelectType.EXPORT ? R.string.export : R.string.delete);
		// The message names the action and the checked count; only the positive button starts the
		// task.
		new AlertDialog.Builder(this).setMessage(getString(R.string.is_do_selected, doMethod, qExpandableListAdapter.getCheckedSize(),getString(R.string.diary))).setPositiveButton(doMethod, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DoSelectAsyncTask(HomeActivity.this).execute();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void showSelect(boolean show) {
		// Entering select mode hides the left controls and swaps the right button for deleteCB;
		// leaving reverses this. deleteCB's visibility is set before notifyDataSetChanged so child
		// rows rebind in the new mode.
		topBar.getLeftLL().setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		topBar.getRightLL().removeAllViews();
		deleteCB.setVisibility(show ? View.VISIBLE : View.GONE);
		deleteCB.setChecked(false);
		topBar.getRightLL().addView(show ? deleteCB : topBar.getRightBt());
		qExpandableListAdapter.notifyDataSetChanged();
		deleteLL.setVisibility(show ? View.VISIBLE : View.GONE);
		writeLL.setVisibility(show ? View.GONE : View.VISIBLE);
		qExpandableListAdapter.checkedAll(false);
		if (selectType == SelectType.EXPORT) {
			deleteBtn.setText(R.string.export);
		} else {
			deleteBtn.setText(R.string.delete);
		}
		refreshTitle();
	}

	@Override
	public void finish() {
		exit();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Passes the ids of every shown entry plus the tapped row's flat position, so
		// DiaryActivity opens that entry among them.
		String[] _noteBookIds = new String[noteBooks.size()];

		for (int i = 0; i < _noteBookIds.length; i++) {
			final NoteBook noteBook = noteBooks.get(i);
			_noteBookIds[i] = noteBook.getId();
		}

		DiaryActivity.callMe(this, _noteBookIds, (Integer) v.findViewById(R.id.tv_title).getTag());

		return false;
	}

	private enum SelectType {
		DELETE, EXPORT
	}

	/**
	 * 刷新标题栏
	 */
	private void refreshTitle() {
		// The title shows the checked count only in select mode, and the action button is enabled
		// only when at least one row is checked.
		String title = getString(R.string.book_default_title);
		deleteBtn.setEnabled(false);
		if (deleteCB.getVisibility() == View.VISIBLE) {
			int checkedCount = qExpandableListAdapter.getCheckedSize();
			title = getString(R.string.selected_items, checkedCount);
			if (checkedCount > 0) {
				deleteBtn.setEnabled(true);
			}
		}
		topBar.getTitleTv().setText(title);
	}

	class DeleteCbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Acts only when isByUser() is true; it then sets every row's check and redraws so
			// visible boxes follow.
			if (MyCheckBox.class.cast(buttonView).isByUser()) {
				qExpandableListAdapter.checkedAll(isChecked);
				qExpandableListAdapter.notifyDataSetChanged();
				refreshTitle();
			}
		}
	}

	class ItemCbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MyCheckBox myCheckBox = MyCheckBox.class.cast(buttonView);
			if (myCheckBox.isByUser()) {
				// The tag holds the flat position set when the row was bound.
				int pos = (Integer) myCheckBox.getTag();
				qExpandableListAdapter.checked(pos, isChecked);
				if (isChecked) {
					// Select-all follows the rows. With 3 shown entries, checking the third makes
					// 3 == 3 and ticks deleteCB; any uncheck clears it.
					if (noteBooks.size() == qExpandableListAdapter.getCheckedSize()) {
						deleteCB.setChecked(true);
					}
				} else {
					deleteCB.setChecked(false);
				}
				refreshTitle();
			}
		}
	}

	class DoSelectAsyncTask extends ProDialogAsyncTask<Void, Void> {
		/** Set when the export or deletion fails, so the result toast tells so. */
		private boolean isFail;

		public DoSelectAsyncTask(Context context) {
			super(context);
			// The progress dialog cannot be dismissed while the task runs.
			getProgressDialog().setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (selectType == SelectType.EXPORT) {
				// 导出
				try {
					List<NoteBook> checkedNoteBooks = getCheckedNoteBooks();
					int count = checkedNoteBooks.size();
					// Progress uses integer division: with count 3 it reads 33%, 66%, then 100%.
					for (int i = 0; i < count; i++) {
						// Each entry is reloaded by id before export. Any exception stops the
						// loop, leaving earlier entries exported, and marks the run as failed.
						NoteBook noteBook = getNoteBookManager().findNoteBookById(checkedNoteBooks.get(i).getId());
						noteBook.exportTextFile(getContext());
						publishProgress(getString(R.string.do_method_progress, getString(R.string.export), ((i + 1) * 100 / count) + "%"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					isFail = true;
				}
			} else {
				// 删除
				try {
					publishProgress(getString(R.string.do_method, getString(R.string.delete)));
					// Deletes the entries, then reloads noteBooksAll so onPostExecute rebuilds
					// from fresh data. If the delete throws, the reload is skipped.
					getNoteBookManager().deleteNoteBooks(getCheckedNoteBooks(), true);
					noteBooksAll = getNoteBookManager().findAllNoteBooks(getLoginUser().getId());
				} catch (SQLException e) {
					e.printStackTrace();
					isFail = true;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread: rebuilds the list, leaves select mode, and shows a success or
			// failure toast naming the action.
			refreshListData();
			showSelect(false);
			if (selectType == SelectType.EXPORT) {
				MyToast.showToast(HomeActivity.this, getString(isFail ? R.string.handle_fail : R.string.handle_success, getString(R.string.export)));
			} else {
				MyToast.showToast(HomeActivity.this, getString(isFail ? R.string.handle_fail : R.string.handle_success, getString(R.string.delete)));
			}
			super.onPostExecute(result);
		}
	}
}
