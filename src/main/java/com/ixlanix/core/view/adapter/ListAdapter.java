/*
 * Backs a ListView with a list of items and one row layout. getView inflates that layout only when
 * no recycled view is given, then hands the view, position and item to a Call to fill in. Checked
 * rows are kept apart as a set of positions, and setData does not change that set.
 */
package com.ixlanix.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可复用的ListView适配器
 * 
 *
 * @param <T>
 */
public class ListAdapter<T> extends BaseAdapter {

	public interface Call<T> {
		public void callView(View v, int position, T item);
	}

	public interface OnGetViewListener {
		public void onGetView(int groupPosition, int parentPosition, View convertView);
	}

	private Context mContext;
	private List<T> mData;
	private int mLayoutResID;
	private Call<T> mCall;
	private Set<Integer> checkedPositions = new HashSet<Integer>();

	public ListAdapter(Context context, List<T> data, int listItemLayoutId, Call<T> call) {
		mContext = context;
		mLayoutResID = listItemLayoutId;
		mCall = call;
		setData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data, the given convertView is returned unchanged, and it may be null.
		if (mData == null || mData.size() == 0)
			return convertView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.class.cast(mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(mLayoutResID, parent, false);
		}
		T data = mData.get(position);
		mCall.callView(convertView, position, data);
		return convertView;
	}

	public List<T> getmData() {
		return mData;
	}

	/**
	 * Replaces the list reference and tells the attached view to redraw. Null is allowed and makes
	 * getCount return 0.
	 */
	public void setData(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void checkedAll(boolean isChecked) {
		if (isChecked) {
			// Marks 0 to getCount()-1 as checked; for example, 3 items add {0, 1, 2}, and
			// positions already in the set stay.
			for (int i = 0; i < getCount(); i++) {
				checkedPositions.add(i);
			}
		} else {
			checkedPositions.clear();
		}
	}

	public void checked(int position, boolean isChecked) {
		if (isChecked) {
			checkedPositions.add(position);
		} else {
			checkedPositions.remove(position);
		}
	}

	public boolean isChecked(int position) {
		return checkedPositions.contains(position);
	}

	public int getCheckedSize() {
		return checkedPositions.size();
	}

	/**
	 * Returns the live set, not a copy, so changes made through it change what isChecked and
	 * getCheckedSize report.
	 */
	public Set<Integer> getCheckedPositions() {
		return checkedPositions;
	}
}
