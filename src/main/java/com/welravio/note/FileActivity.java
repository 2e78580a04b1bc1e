/*
 * Shows a text file full screen. callMe passes the path in the intent, and initData titles the
 * screen with the file name and, if the file exists, fills the text view with its contents read as
 * UTF-8.
 */
package com.welravio.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.welravio.note.view.TopBar;
import com.ixlanix.core.utils.FileUtils;

import java.io.File;

public class FileActivity extends BaseActivity {

	private static final String KEY_FILE_PATH = "KEY_FILE_PATH";

	private TopBar topBar;
	private TextView textTv;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file);

		this.topBar = (TopBar) findViewById(R.id.topBar1);
		this.textTv = (TextView) findViewById(R.id.textView1);

		initData();
	}
	/**
	 * Starts this screen from any Context, with the path stored under KEY_FILE_PATH.
	 */
	public static void callMe(Context context, String filePath) {
		context.startActivity(new Intent(context, FileActivity.class).putExtra(KEY_FILE_PATH, filePath));
	}
	private void initData() {
		String filePath = getIntent().getStringExtra(KEY_FILE_PATH);
		// With a null or empty path, the file stays null and the layout's title and text stay.
		if (!TextUtils.isEmpty(filePath)) {
			file = new File(filePath);
			this.topBar.getTitleTv().setText(file.getName());
		}

		if (file != null && file.exists()) {
			this.textTv.setText(FileUtils.file2String(file, "UTF-8"));
		}
	}
}
