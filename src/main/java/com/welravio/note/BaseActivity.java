/*
 * Common base for the app's screens. It holds the MyApp instance and forwards manager, user and
 * mood/weather lookups to it, applies the stored user's theme before each layout is set, and
 * reports resume and pause to Umeng analytics. The logged-in user lives in MyApp: login,
 * modifyLoginUser and exit update that shared value, while saveUser only writes to storage.
 */
package com.welravio.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welravio.note.common.MyApp;
import com.welravio.note.entity.User;
import com.welravio.note.manager.EmojiManager;
import com.welravio.note.manager.NoteBookManager;
import com.welravio.note.manager.OldNoteBookManager;
import com.welravio.note.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.Date;

public abstract class BaseActivity extends Activity {
	public static final String KEY_GOTO_STRING = "KEY_GOTO_STRING";
	public static final String VALUE_GOTO_RESTART = "VALUE_GOTO_RESTART";
	
	private MyApp myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the application is available to every helper below,
		// including the theme lookup in setContentView.
		myApp = MyApp.class.cast(getApplication());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		try {
			// setTheme runs before super.setContentView because a theme only affects views
			// inflated after it. If the stored name matches neither theme, or the lookup throws,
			// the activity keeps its current theme.
			User user = findUser();
			if(user != null) {
				String text = user.getAppThemeName();
				if(getResources().getString(R.string.theme_default).equals(text)) {
					
					setTheme(R.style.AppLightTheme);
				}
				if(getResources().getString(R.string.theme_night).equals(text)) {
					setTheme(R.style.AppNightTheme);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		super.setContentView(layoutResID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void startActivity(Class<?> cls){
		super.startActivity(new Intent(this, cls));
	}
	public void reStartActivity(){
		// The user manager is torn down before HomeActivity is started with the restart marker;
		// this activity itself is not finished here.
		myApp.getUserManager().destroy();
		super.startActivity(new Intent(this, HomeActivity.class).putExtra(KEY_GOTO_STRING, VALUE_GOTO_RESTART));
	}
	public MyApp getApp() {
		return myApp;
	}
	public EmojiManager getEmojiManager(){
		return myApp.getEmojiManager();
	}
	public NoteBookManager getNoteBookManager(){
		return myApp.getNoteBookManager();
	}
	public OldNoteBookManager getOldNoteBookManager(){
		return myApp.getOldNoteBookManager();
	}
	public UserManager getUserManager(){
		return myApp.getUserManager();
	}
	
	public User getLoginUser() {
		return myApp.getLoginUser();
	}
	public User findUser() throws SQLException {
		return myApp.getUserManager().findUser();
	}
	
	
	public void saveUser(User user) throws SQLException {
		myApp.getUserManager().saveUser(user);
	}
	/**
	 * Unlike saveUser, this also replaces the in-memory login user, so later getLoginUser calls
	 * see the change.
	 */
	public void modifyLoginUser(User user) throws SQLException {
		myApp.getUserManager().saveUser(user);
		myApp.setLoginUser(user);
	}

	public void login(User user) throws SQLException {
		// The last-login time is stamped before saving, so the stored record carries it.
		user.setLastLoginTime(new Date());
		myApp.getUserManager().saveUser(user);
		myApp.setLoginUser(user);
	}
	public void exit(){
		// The shared login user is cleared before this screen closes.
		loginOut();
		super.finish();
	}
	private void loginOut() {
		myApp.setLoginUser(null);
	}
	public void toHome(){
		// Opens the launcher home screen, which puts the app in the background without finishing
		// any activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
	}
	public Integer[] getMoodIds() {
		return myApp.getMoodIds();
	}
	public String[] getMoodNames() {
		return myApp.getMoodNames();
	}
	public Integer[] getWeatherIds() {
		return myApp.getWeatherIds();
	}
	public String[] getWeatherNames() {
		return myApp.getWeatherNames();
	}
	public Integer getMoodIdByName(String name) {
		return myApp.getMoodsMap().get(name);
	}
	public Integer getWeatherIdByName(String name) {
		return myApp.getWeathersMap().get(name);
	}
}
