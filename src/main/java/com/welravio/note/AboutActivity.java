/*
 * Shows the About screen: the installed app's version name, plus an about text and a contact line
 * that are replaced by Umeng online config parameters when those parameters are non-empty.
 */
package com.welravio.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.welravio.note.common.UmengCommon;
import com.ixlanix.core.utils.ContextUtils;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {
	
	private TextView verNameTv;
	private TextView aboutContentTv;
	private TextView contactMeTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		this.verNameTv = (TextView) findViewById(R.id.ver_name_tv);
		this.aboutContentTv = (TextView) findViewById(R.id.about_content_tv);
		this.contactMeTv = (TextView) findViewById(R.id.contact_me_tv);
		
		initData();
	}

	private void initData() {
		this.verNameTv.setText(getString(R.string.current_ver_name, ContextUtils.getPackageInfo(this).versionName));
		
		// An empty or missing parameter leaves the layout's default text in place, and the contact
		// line below follows the same rule.
		String aboutContent = MobclickAgent.getConfigParams(this, UmengCommon.key_about_me_content);                  
		if(!TextUtils.isEmpty(aboutContent)){
			this.aboutContentTv.setText(aboutContent);
		}
		
		String contactMeText = MobclickAgent.getConfigParams(this, UmengCommon.key_contact_me);                  
		if(!TextUtils.isEmpty(contactMeText)){
			this.contactMeTv.setText(contactMeText);
		}
	}
}
