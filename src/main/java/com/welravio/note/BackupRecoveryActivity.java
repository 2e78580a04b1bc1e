/*
 * Settings screen for backups. It shows the SD-card folder used for backups, an optional details
 * text from Umeng online config, and an auto-backup switch bound to the logged-in user. Taps open
 * another screen (network backup, recovery, import) or run a user backup through the application's
 * NoteBookManager and report the outcome in a toast. Toggling the switch changes the login user in
 * place and persists it with modifyLoginUser.
 */
package com.welravio.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.note.common.MyToast;
import com.welravio.note.common.UmengCommon;
import com.welravio.note.entity.User;
import com.welravio.note.manager.NoteBookManager;
import com.welravio.note.view.CheckBoxBar;
import com.ixlanix.core.utils.SdCardUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;

public class BackupRecoveryActivity extends BaseActivity implements View.OnClickListener,CheckBoxBar.OnCheckedChangeListener{
	
	private TextView backupPathTv;
	private TextView detailsTv;
	private CheckBoxBar autoBackupCB;
	private LinearLayout importDiaryLL;
	private LinearLayout netBackupLL;
	private LinearLayout userBackupLL;
	private LinearLayout userRecoveryLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_recovery);
		
		this.backupPathTv = (TextView) findViewById(R.id.backup_path_tv);
		this.detailsTv = (TextView) findViewById(R.id.textView1);
		this.autoBackupCB = (CheckBoxBar)findViewById(R.id.auto_backup_ll);
		this.importDiaryLL = (LinearLayout)findViewById(R.id.user_import_ll);
		this.userRecoveryLL = (LinearLayout)findViewById(R.id.user_recovery_ll);
		this.userBackupLL = (LinearLayout)findViewById(R.id.user_backup_ll);
		this.netBackupLL = (LinearLayout)findViewById(R.id.net_backup_ll);
		
		this.netBackupLL.setOnClickListener(this);
		this.userBackupLL.setOnClickListener(this);
		this.userRecoveryLL.setOnClickListener(this);
		this.importDiaryLL.setOnClickListener(this);
		this.autoBackupCB.setOnCheckedChangeListener(this);
		
		initData();
	}


	private void initData() {
		try {
			// The shown path is the package folder on the SD card plus a trailing slash; if
			// resolving it throws, the label keeps its layout text.
			this.backupPathTv.setText(SdCardUtils.getSdCardFilePath(this.getPackageName())+"/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String backupRecoveryDetails = MobclickAgent.getConfigParams(this, UmengCommon.key_backup_recovery_details);                  
		if(!TextUtils.isEmpty(backupRecoveryDetails)){
			this.detailsTv.setText(backupRecoveryDetails);
		}
		
		// The switch mirrors the stored flag of the current login user, so it shows the last saved
		// choice each time the screen opens.
		this.autoBackupCB.setChecked(getLoginUser().isAutoBackUp());
	}
	
	@Override
	public void onCheckedChanged(View v, boolean isChecked) {
		User user = getLoginUser();
		switch (v.getId()) {
		case R.id.auto_backup_ll:
			
			user.setAutoBackUp(isChecked);
			break;
		default:
			break;
		}
		// The user is saved after the switch statement whatever the id; a SQLException is only
		// printed and the switch keeps its new state.
		try {
			modifyLoginUser(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_backup_ll:
			this.startActivity(SetQqActivity.class);
			break;
		case R.id.user_backup_ll:
			File file;
			try {
				// The toast names the backup file returned by the manager; any exception shows the
				// failure message instead.
				file = getApp().getNoteBookManager().backUpDataBase(NoteBookManager.BACKUP.USER);
				MyToast.showToast(this, getString(R.string.handle_success,getString(R.string.user_backup))+"："+file.getName());
			} catch (Exception e) {
				e.printStackTrace();
				MyToast.showToast(this, getString(R.string.handle_fail,getString(R.string.user_backup)));
			}
			break;
		case R.id.user_recovery_ll:
			// Recovery and import both open ImportDiaryActivity and differ only in the TYPE passed
			// to it.
			ImportDiaryActivity.callMe(this, ImportDiaryActivity.TYPE.RECOVERY);
			break;
		case R.id.user_import_ll:
			ImportDiaryActivity.callMe(this, ImportDiaryActivity.TYPE.IMPORT);
			break;
		default:
			break;
		}
	}
}
