/*
 * Collects a sponsor payment record and sends it as a user message through the Umeng feedback
 * conversation. onCreate binds the form and gets the default conversation. The OK button runs
 * check() and, only if every checked field passes, calls sendVoucher(). sendVoucher fills in the
 * feedback user's phone when no profile is stored yet, formats the fields into one text and syncs
 * it. The sync listener closes the screen once the reply has been sent.
 */
package com.welravio.note;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welravio.note.common.MyToast;
import com.welravio.note.common.UmengCommon;
import com.welravio.note.view.popupButton.date.ETimeView;
import com.ixlanix.core.utils.EditTextUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 赞助证明提交 */
public class PayProofActivity extends BaseActivity implements View.OnClickListener {
	private ETimeView payTimeTv;
	private EditText payNameEt;
	private EditText payAccountEt;
	private EditText payMoneyEt;
	private EditText payRemarkEt;
	private Button okBtn;

	/**
	 * Created once in onCreate; sendVoucher depends on both the agent and its default conversation
	 * being set before any click.
	 */
	private FeedbackAgent agent;
	private Conversation defaultConversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_proof);

		payTimeTv = (ETimeView) findViewById(R.id.time_tv);
		payNameEt = (EditText) findViewById(R.id.pay_name_et);
		payAccountEt = (EditText) findViewById(R.id.pay_number_et);
		payMoneyEt = (EditText) findViewById(R.id.pay_money_et);
		payRemarkEt = (EditText) findViewById(R.id.pay_remark_et);
		okBtn = (Button) findViewById(R.id.btn_ok);

		okBtn.setOnClickListener(this);
		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();

		initData();
	}

	/**
	 * Pre-fills the time view with the current moment, shown with the date_pattern string as its
	 * format.
	 */
	private void initData() {
		payTimeTv.setTimePattern(getString(R.string.date_pattern));
		payTimeTv.setDate(new Date());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (check()) {
				sendVoucher();
			}
			break;
		default:
			break;
		}
	}

	private void sendVoucher() {
		MobclickAgent.onEvent(this, UmengCommon.key_submit_help_proof_id);
		// A last-update time of zero or less counts as no stored profile, so only then is the
		// login user's mobile number put under "phone"; an existing contact map is reused, so its
		// other keys stay.
		if (agent.getUserInfoLastUpdateAt() <= 0) {
			UserInfo info = agent.getUserInfo();
			if (info == null) {
				info = new UserInfo();
			}
			Map<String, String> contact = info.getContact();
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			contact.put("phone", getLoginUser().getMobileNum()); // 手机号
			info.setContact(contact);
			agent.setUserInfo(info);
		}
		// Builds one block of text: the title line, then "label:value" lines for time, name,
		// account and amount, with the remark last and no trailing newline.
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.pay_proof)).append("\n");
		sb.append(getString(R.string.pay_time)).append(":"); // 汇款时间:
		sb.append(payTimeTv.getText()).append("\n");

		sb.append(getString(R.string.pay_name)).append(":"); // 戶名:
		sb.append(payNameEt.getText().toString()).append("\n");

		sb.append(getString(R.string.pay_number)).append(":"); // 账号:
		sb.append(payAccountEt.getText().toString()).append("\n");

		sb.append(getString(R.string.pay_money)).append(":"); // 汇款金额:
		sb.append(payMoneyEt.getText().toString()).append("\n");

		sb.append(getString(R.string.remark)).append(":"); // 备注:
		sb.append(payRemarkEt.getText().toString());

		defaultConversation.addUserReply(sb.toString());
		// Sending is asynchronous; the activity stays open until the listener's onSendUserReply
		// runs.
		defaultConversation.sync(listener);
	}

	private boolean check() {
		// The fields are checked in the order name, account, amount, and && stops at the first
		// failure; the time and the remark are not checked.
		return EditTextUtils.checkEditText(payNameEt, R.string.pay_name_regular,
				R.string.pay_name_error)
				&& EditTextUtils.checkEditText(payAccountEt, R.string.pay_account_regular,
						R.string.pay_account_error)
				&& EditTextUtils.checkEditText(payMoneyEt, R.string.pay_money_regular,
						R.string.pay_money_error);
	}

	/**
	 * Developer replies that arrive during this sync are ignored, because onReceiveDevReply is
	 * empty.
	 */
	Conversation.SyncListener listener = new Conversation.SyncListener() {

		@Override
		public void onSendUserReply(List<Reply> replyList) {
			MyToast.showToast(PayProofActivity.this, getString(R.string.handle_success,
					getString(R.string.submit)));
			finish();
		}

		@Override
		public void onReceiveDevReply(List<DevReply> replyList) {
		}
	};
}
