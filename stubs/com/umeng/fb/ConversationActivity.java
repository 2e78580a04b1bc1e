/*
 * Builds the feedback screen in code: a list of the default conversation's reply texts, an input
 * and a send button. A non-blank trimmed reply is added and then synced, and the list refreshes
 * once the sent reply is reported.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Stand-in for Umeng's feedback screen: lists the default conversation and sends a typed reply,
 * which the stand-in conversation keeps on the device.
 */
public class ConversationActivity extends Activity implements View.OnClickListener, Conversation.SyncListener {
    private Conversation conversation;
    private ArrayAdapter<String> adapter;
    private EditText replyEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        conversation = new FeedbackAgent(this).getDefaultConversation();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        replyEt = new EditText(this);
        replyEt.setHint("请输入您的反馈");
        root.addView(replyEt);
        Button sendBt = new Button(this);
        sendBt.setText("发送");
        sendBt.setOnClickListener(this);
        root.addView(sendBt);
        setContentView(root);
        refresh();
    }

    private void refresh() {
        adapter.clear();
        adapter.addAll(conversation.getReplyContents());
    }

    @Override
    public void onClick(View v) {
        String content = replyEt.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            conversation.addUserReply(content);
            replyEt.setText(null);
            conversation.sync(this);
        }
    }

    @Override
    public void onSendUserReply(List<Reply> replyList) {
        refresh();
    }

    @Override
    public void onReceiveDevReply(List<DevReply> replyList) {
    }
}
