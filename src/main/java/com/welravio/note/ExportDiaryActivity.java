/*
 * Lists the .txt diary exports in the app's SD-card export folder, newest first, and lets the user
 * open one or delete a chosen set. The visibility of the inflated header checkbox deleteCB acts as
 * the delete-mode flag: it decides whether row taps open a file, whether rows show checkboxes, and
 * what the title says. Selection lives in the ListAdapter by position, so checked positions must
 * be read against listAdapterData before the list is reloaded.
 */
package com.welravio.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.note.view.MyCheckBox;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;
import com.ixlanix.core.utils.SdCardUtils;
import com.ixlanix.core.view.adapter.ListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ExportDiaryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String FILE_TYPE = ".txt";
	/**
	 * Backing list shared with stringAdapter; adapter positions and checked positions index into
	 * it.
	 */
	private List<File> listAdapterData = new ArrayList<File>();
	private String filePath;
	
	private TopBar topBar;
	private TextView exportPathTv;
	private ListView listView;
	private ListAdapter<File> stringAdapter;
	/**
	 * Inflated rather than found in the layout; showDelete swaps it into the top bar's right area
	 * in place of the right button.
	 */
	private MyCheckBox deleteCB;
	private LinearLayout deleteLL;
	private Button deleteBtn;
	private Button cancelBtn;
	private ItemCbOnCheckedChangeListener itemCbOnCheckedChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_diary);
		
		this.topBar = (TopBar)findViewById(R.id.topBar1);
		this.exportPathTv = (TextView)findViewById(R.id.export_path_tv);
		this.listView = (ListView)findViewById(R.id.listView1);
		this.deleteCB = (MyCheckBox)ContextUtils.inflateView(this, R.layout.default_checkbox, null);
		this.stringAdapter = new ListAdapter<File>(this,listAdapterData, R.layout.file_list_item, new FileCall());
		this.itemCbOnCheckedChangeListener = new ItemCbOnCheckedChangeListener();
		this.deleteLL = (LinearLayout)findViewById(R.id.delete_ll);
		this.deleteBtn = (Button)findViewById(R.id.delete_btn);
		this.cancelBtn = (Button)findViewById(R.id.cancel_btn);
		
		this.topBar.getRightBt().setOnClickListener(this);
		this.deleteBtn.setOnClickListener(this);
		this.cancelBtn.setOnClickListener(this);
		this.listView.setAdapter(stringAdapter);
		this.listView.setOnItemClickListener(this);
		this.deleteCB.setOnCheckedChangeListener(new DeleteCbOnCheckedChangeListener());
		this.deleteCB.setVisibility(View.GONE);
		
		initData();
	}

	private void initData() {
		try {
			// Any exception while resolving the path is only printed, which leaves the list empty
			// and the path label unchanged.
			filePath = SdCardUtils.getSdCardFilePath(this.getPackageName()+getString(R.string.export_diary_path));
			exportPathTv.setText(filePath);
			
			showDelete(false);
			
			refreshListData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshListData() {
		listAdapterData.clear();
		
		stringAdapter.checkedAll(false);
		deleteCB.setChecked(false);
		refreshTitle();
		
		// listFiles returns null when the folder is missing or unreadable, in which case the list
		// stays empty.
		File[] files = new File(filePath).listFiles(new MyFileFilter());
		if(files != null) {
			Arrays.sort(files,new CompratorByLastModified());
			for (File file : files) {
				listAdapterData.add(file);
			}
			stringAdapter.notifyDataSetChanged();
		}
	}
	
	static class MyFileFilter implements FileFilter{

		@Override
		public boolean accept(File pathname) {
			// The suffix test is case-sensitive, so a file named notes.TXT is not listed.
			return pathname.getName().endsWith(FILE_TYPE);
		}
		
	};
	/** Sorts files newest first. */
	static class CompratorByLastModified implements Comparator<File>{
		@Override
		public int compare(File file1, File file2) {
			// Example: file1 modified at 2000 ms and file2 at 1000 ms give diff 1000, and the -1
			// puts file1 first.
			long diff = file1.lastModified()-file2.lastModified();
			if(diff > 0) return -1;
			else if(diff  == 0) return 0;
			else return 1;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Row taps open a file only outside delete mode; the path is the folder path followed by
		// the name shown in the row.
		if(View.GONE == deleteCB.getVisibility()){
			FileActivity.callMe(this,filePath+ TextView.class.cast(view.findViewById(R.id.textView1)).getText());
		}
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			deleteSeleted();
			break;
		case R.id.cancel_btn:
			showDelete(false);
			break;
		case R.id.bt_right:
			showDelete(true);
			break;
		default:
			break;
		}
	}

	class DeleteCbOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The header box selects or clears every row only when isByUser() is true. For
			// example, ticking it with 3 files marks all 3 and the title shows 3 selected.
			if(MyCheckBox.class.cast(buttonView).isByUser()){
				stringAdapter.checkedAll(isChecked);
				stringAdapter.notifyDataSetChanged();
				refreshTitle();
			}
		}
	}

	class ItemCbOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MyCheckBox myCheckBox = MyCheckBox.class.cast(buttonView);
			if(myCheckBox.isByUser()){
				// The tag holds the row position set in FileCall. Checking the last unchecked row,
				// such as the 3rd of 3, ticks the header box, and unchecking any row clears it.
				stringAdapter.checked((Integer)myCheckBox.getTag(), isChecked);
				if(isChecked) {
					if(listAdapterData.size() == stringAdapter.getCheckedSize()){
						deleteCB.setChecked(true);
					}
				} else{
					deleteCB.setChecked(false);
				}
				refreshTitle();
			}
		}
	}

	class FileCall implements ListAdapter.Call<File>{
		@Override
		public void callView(View view, int position, File data) {
			TextView.class.cast(view.findViewById(R.id.textView1)).setText(data.getName());
			TextView.class.cast(view.findViewById(R.id.textView2)).setText(
					DateUtils.formatDate(data.lastModified(), getString(R.string.file_time_pattern)));
			MyCheckBox cb = MyCheckBox.class.cast(view.findViewById(R.id.checkBox1));
			
			// Tag and listener are set on every bind because a row view may be bound to different
			// positions.
			cb.setTag(Integer.valueOf(position));
			cb.setOnCheckedChangeListener(itemCbOnCheckedChangeListener);
			
			// In delete mode the row shows its checkbox with the adapter's stored state and hides
			// imageView3; otherwise the box is hidden and unchecked.
			if(deleteCB.getVisibility() == View.VISIBLE){
				view.findViewById(R.id.imageView3).setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(stringAdapter.isChecked(position));
			}else{
				view.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
				cb.setVisibility(View.GONE);
				cb.setChecked(false);
			}
		}
	}
	
	private void showDelete(boolean isShow){
		// The right area holds exactly one view: the header checkbox in delete mode, or the right
		// button otherwise.
		topBar.getRightLL().removeAllViews();
		deleteCB.setVisibility(isShow?View.VISIBLE:View.GONE);
		deleteCB.setChecked(false);
		topBar.getRightLL().addView(isShow?deleteCB:topBar.getRightBt());
		stringAdapter.notifyDataSetChanged();
		deleteLL.setVisibility(isShow?View.VISIBLE:View.GONE);
		stringAdapter.checkedAll(false);
		refreshTitle();
	}
	private List<File> getCheckedFiles() {
		List<File> list = new ArrayList<File>();
		// Must run before refreshListData, which clears the list these positions refer to.
		for (int position : stringAdapter.getCheckedPositions()) {
			File file = listAdapterData.get(position);
			list.add(file);
		}
		return list;
	}
	private void deleteSeleted(){
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.is_do_selected, getString(R.string.delete), stringAdapter.getCheckedSize(), getString(R.string.export_diary)))
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The files are deleted first, then the listing is reloaded from disk and delete
				// mode is left; Cancel only dismisses the dialog.
				List<File> files = getCheckedFiles();
				for (File file : files) {
					file.delete();
				}
				refreshListData();
				showDelete(false);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}
	private void refreshTitle() {
		String title = getString(R.string.export_diary);
		// The button starts disabled and is enabled only in delete mode with at least one row
		// checked; outside that mode the title is the plain export name.
		deleteBtn.setEnabled(false);
		if(deleteCB.getVisibility() == View.VISIBLE){
			int checkedCount = stringAdapter.getCheckedSize(); 
			title = getString(R.string.selected_items, checkedCount);
			if(checkedCount > 0){
				deleteBtn.setEnabled(true);
			}
		}
		topBar.getTitleTv().setText(title);
	}
}
