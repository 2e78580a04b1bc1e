/*
 * Keeps the user's contact as a JSON string, with the time it was saved, in device preferences;
 * unlike Umeng's SDK, nothing here reaches a server.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Umeng's feedback SDK. The default conversation and the user's contact are kept on
 * the device (SharedPreferences umeng_feedback); no feedback server exists here.
 */
public class FeedbackAgent {
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_CONTACT_AT = "contact_at";

    private final Context context;
    private final SharedPreferences preferences;

    public FeedbackAgent(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    /**
     * Nothing to fetch: the conversation is only stored on the device.
     */
    public void sync() {
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    public UserInfo getUserInfo() {
        String json = preferences.getString(KEY_CONTACT, null);
        if (json == null) {
            return null;
        }
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        JSONObject object = new JSONObject(info.getContact() == null ? new HashMap<String, String>() : info.getContact());
        preferences.edit().putString(KEY_CONTACT, object.toString())
                .putLong(KEY_CONTACT_AT, System.currentTimeMillis()).apply();
    }

    /**
     * 0 until a UserInfo has been set.
     */
    public long getUserInfoLastUpdateAt() {
        return preferences.getLong(KEY_CONTACT_AT, 0);
    }
}
