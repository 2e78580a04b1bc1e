/*
 * Extends the platform SimpleExpandableListAdapter so that each row's data maps string keys to
 * callbacks instead of to display values. getGroupView and getChildView inflate the row layout
 * when nothing is recycled. They then walk the to-id array, find each subview, and run the
 * callback stored under the key at the same index in the from array. Counts and item lookups read
 * the lists kept in this class, which are the same lists handed to the superclass.
 */
package com.ixlanix.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可快速设置的ExpandableListView适配器
 * 
 *
 */
public class SimpleExpandableListAdapter extends
		android.widget.SimpleExpandableListAdapter {

	public interface GroupCall {
		public void callView(View v, int groupPosition, boolean isExpanded);
	}

	public interface ChildCall {
		public void callView(View v, int groupPosition, int childPosition);
	}

	/**
	 * Each group row maps a key from mGroupFrom to the callback that fills the matching view.
	 */
	private List<? extends HashMap<String, GroupCall>> mGroupData;
	private int mGroupLayout;
	private String[] mGroupFrom;
	private int[] mGroupTo;
	private Context mContext;

	/**
	 * For each group, a list of child rows, each of them a key-to-callback map like the group
	 * rows.
	 */
	private List<? extends ArrayList<? extends HashMap<String, ChildCall>>> mChildData;
	private int mChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;

	public SimpleExpandableListAdapter(Context context,
			List<? extends HashMap<String, GroupCall>> groupData,
			int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends ArrayList<? extends HashMap<String, ChildCall>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		// The superclass gets the same lists and layouts, but the view methods below do the
		// binding themselves.
		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
		mContext = context;
		mGroupData = groupData;
		mGroupLayout = groupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;
		mChildData = childData;
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (mChildData == null || mChildData.size() == 0)
			return convertView;
		ArrayList<? extends HashMap<String, ChildCall>> mData = mChildData
				.get(groupPosition);
		if (mData == null || mData.size() == 0)
			return convertView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.class
					.cast(mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(mChildLayout, parent, false);
		}
		HashMap<String, ChildCall> dataSet = mData.get(childPosition);
		int length = mChildTo.length;
		// mChildFrom[i] pairs with mChildTo[i]. For example, from {"a","b"} and to {X, Y} runs the
		// callback under "a" on view X. A view id not found in the layout, an index past the end
		// of mChildFrom, or a key absent from the row map is skipped, and that view is left
		// untouched.
		for (int i = 0; i < length; i++) {
			View v = convertView.findViewById(mChildTo[i]);
			if (v == null || i > mChildFrom.length - 1)
				continue;
			String key = mChildFrom[i];
			if (dataSet.containsKey(key)) {
				ChildCall value = dataSet.get(key);
				value.callView(v, groupPosition, childPosition);
			}
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (mGroupData == null || mGroupData.size() == 0)
			return convertView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.class
					.cast(mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(mGroupLayout, parent, false);
		}
		HashMap<String, GroupCall> dataSet = mGroupData.get(groupPosition);
		int length = mGroupTo.length;
		// Uses the same index pairing as the child rows. Here the callback also receives
		// isExpanded, so it can reflect whether the group is open.
		for (int i = 0; i < length; i++) {
			View v = convertView.findViewById(mGroupTo[i]);
			if (v == null || i > mGroupFrom.length - 1)
				continue;
			String key = mGroupFrom[i];
			if (dataSet.containsKey(key)) {
				GroupCall value = dataSet.get(key);
				value.callView(v, groupPosition, isExpanded);
			}
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupData == null ? 0 : mGroupData.size();
	}

	@Override
	public HashMap<String, ChildCall> getChild(int groupPosition,
			int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives 0 instead of throwing for null or empty child lists, an out-of-range group, or a
		// null child list.
		return mChildData == null || mChildData.size() == 0
				|| groupPosition > mChildData.size() - 1
				|| mChildData.get(groupPosition) == null ? 0 : mChildData.get(
				groupPosition).size();
	}

}
