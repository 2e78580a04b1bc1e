package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's feedback SDK: the default conversation, kept on the device in the
 * SharedPreferences file umeng_feedback. There is no feedback server: sync stores the pending user
 * replies as sent, and no developer reply ever arrives.
 */
public class Conversation {
    private static final String KEY_REPLIES = "replies";

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final SharedPreferences preferences;
    private final List<Reply> pending = new ArrayList<Reply>();

    public Conversation(Context context) {
        preferences = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public void addUserReply(String content) {
        pending.add(new Reply(content));
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(pending);
        pending.clear();
        JSONArray array = stored();
        for (Reply reply : sent) {
            array.put(reply.getContent());
        }
        preferences.edit().putString(KEY_REPLIES, array.toString()).apply();
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }

    /**
     * The replies sent so far, oldest first.
     */
    public List<String> getReplyContents() {
        JSONArray array = stored();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private JSONArray stored() {
        try {
            return new JSONArray(preferences.getString(KEY_REPLIES, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
