/*
 * Shows a sponsor ranking and a payment text, both read from online config parameters through
 * MobclickAgent. Its OK button opens PayProofActivity. refreshListData parses the ranking string
 * into string arrays held in listAdapterData, and the ListAdapter renders each one through
 * TextCall.
 */
package com.welravio.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.note.common.UmengCommon;
import com.ixlanix.core.view.adapter.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 赞助排行榜页面 */
public class SponsorRankActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
	 */
	private List<String[]> listAdapterData = new ArrayList<String[]>();
	private ListAdapter<String[]> stringAdapter;
	private TextView payTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsor_rank);

		listView = (ListView) findViewById(R.id.listView1);
		payTv = (TextView) findViewById(R.id.pay_tv);

		stringAdapter = new ListAdapter<String[]>(this, listAdapterData,
				R.layout.help_rank_item, new TextCall());
		listView.setAdapter(stringAdapter);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		initData();
	}

	private void initData() {
		String payMent = MobclickAgent.getConfigParams(this, UmengCommon.key_pay_ment);
		// An empty parameter keeps the text from the layout.
		if (!TextUtils.isEmpty(payMent)) {
			payTv.setText(payMent);
		}
		refreshListData();
	}

	/** 刷新ListView */
	private void refreshListData() {
		listAdapterData.clear();
		String rankText = MobclickAgent.getConfigParams(this, UmengCommon.key_help_rank);
		if (!TextUtils.isEmpty(rankText)) {
			// Entries are separated by ";" and fields by ",": for example, "A,10;B,5" yields the
			// rows {A,10} and {B,5}.
			String[] _str = rankText.split(";");
			for (String item : _str) {
				listAdapterData.add(item.split(","));
			}
		}
		stringAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			startActivity(PayProofActivity.class);
			break;
		default:
			break;
		}
	}

	static class TextCall implements ListAdapter.Call<String[]> {

		@Override
		public void callView(View v, int position, String[] data) {
			// The rank is 1-based: position + 1 is added as numbers before the string is joined,
			// so row 0 holding {A,10} shows "1\tA", with "10" in the second view.
			TextView.class.cast(v.findViewById(R.id.textView1)).setText(
					position + 1 + "\t" + data[0]);
			TextView.class.cast(v.findViewById(R.id.textView2)).setText(data[1]);
		}

	}
}
