/*
 * Adapts two parallel lists, one group object per group and one child list per group, to an
 * expandable list. Group and child rows are filled by caller callbacks after a layout is inflated
 * or recycled. Each child also gets a flat position counting all children of earlier groups. The
 * checked set uses that same numbering, so the numbers checkedAll adds line up with the positions
 * passed to ChildCall. It also answers the pinned-header questions of the QExpandableListView it
 * was given: the header state, drawing the header through HeaderCall, and a per-group click status
 * kept in a map.
 */
package com.ixlanix.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixlanix.core.view.QExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可复用全选的ExpandableListView适配器
 * 
 * 
 * @param <T>
 */
public class QExpandableListAdapter<T> extends BaseExpandableListAdapter
		implements QExpandableListView.HeaderAdapter {

	/**
	 * The group object arrives as a plain Object because the group list is untyped.
	 */
	public interface GroupCall {
		public void callView(View v, int groupPosition, boolean isExpanded,
				Object object);
	}

	/**
	 * positionInAll is the child's flat index across all groups, the same number the checked set
	 * stores.
	 */
	public interface ChildCall<T> {
		public void callView(View v, int groupPosition, int childPosition,
				int positionInAll, T object);
	}

	public interface HeaderCall {
		public void callView(View v, int groupPosition, int childPosition);
	}

	private Context mContext;
	private List<?> mGroupData;
	private List<? extends ArrayList<T>> mChildData;
	private int mGroupLayout;
	private int mChildLayout;
	private GroupCall mGroupCall;
	private ChildCall<T> mChildCall;
	private HeaderCall mHeaderCall;
	/**
	 * Flat child indexes, numbered as in getChildView, that are currently checked.
	 */
	private Set<Integer> checkedPositions = new HashSet<>();
	/**
	 * Maps a group position to the last status given to setGroupClickStatus. Groups never set read
	 * as 0 in getGroupClickStatus.
	 */
	private Map<Integer,Integer> groupStatusMap = new HashMap<Integer,Integer>();
	private QExpandableListView listView;

	public QExpandableListAdapter(Context context,
			QExpandableListView listView, HeaderCall headerCall,
			List<?> groupData, int groupLayoutId, GroupCall groupCall,
			List<? extends ArrayList<T>> childData, int childLayoutId,
			ChildCall<T> childCall) {
		this.listView = listView;
		this.mHeaderCall = headerCall;
		mContext = context;
		mGroupData = groupData;
		mGroupLayout = groupLayoutId;
		mGroupCall = groupCall;
		mChildData = childData;
		mChildLayout = childLayoutId;
		mChildCall = childCall;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (mChildData == null || mChildData.size() == 0)
			return convertView;
		// The flat index is the sum of the sizes of all earlier groups plus childPosition. For
		// example, groups of sizes 3 and 2 with group 1, child 1 give 3 + 1 = 4. The else branch
		// is group 0, where that sum is empty.
		int allPosition = 0;
		if (groupPosition > 0) {
			for (int i = 0; i < groupPosition; i++) {
				allPosition += mChildData.get(i).size();
			}
			allPosition += childPosition;
		} else {
			allPosition = childPosition;
		}
		ArrayList<T> mData = mChildData.get(groupPosition);
		// A null or empty child list for this group returns convertView unchanged, so ChildCall is
		// not invoked.
		if (mData == null || mData.size() == 0)
			return convertView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.class
					.cast(mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(mChildLayout, parent, false);
		}
		mChildCall.callView(convertView, groupPosition, childPosition,
				allPosition, mData.get(childPosition));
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
		mGroupCall.callView(convertView, groupPosition, isExpanded,
				mGroupData.get(groupPosition));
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
	public T getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 instead of throwing when the child lists are null or empty, the group index is
		// past the end, or that group's list is null.
		return mChildData == null || mChildData.size() == 0
				|| groupPosition > mChildData.size() - 1
				|| mChildData.get(groupPosition) == null ? 0
				: mChildData.get(groupPosition).size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * -1 as childPosition means the group row itself. Because the last-child test comes first, an
	 * empty group at -1 gives PINNED_HEADER_PUSHED_UP, even when collapsed.
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			// 最后一个item处于可视的位置，设置group位置为PUSHED_UP，移动head 使他恰好顶上一个item
			return PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			// 第一个可见的item 在顶部只有group 不展开的时候，隐藏
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// With no HeaderCall set, the header view is left as it was.
		if (mHeaderCall != null) {
			mHeaderCall.callView(header, groupPosition,
					childPosition);
		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		return groupStatusMap.containsKey(groupPosition) ? groupStatusMap
				.get(groupPosition) : 0;
	}

	public void checkedAll(boolean isChecked) {
		if (isChecked) {
			// m counts children across groups in the same order getChildView uses, so sizes 3 and
			// 2 add 0 through 4.
			int m = 0;
			for (int i = 0; i < mChildData.size(); i++) {
				List<T> list = mChildData.get(i);
				for (int j = 0; j < list.size(); j++) {
					checkedPositions.add(m);
					++m;
				}
			}
		} else {
			checkedPositions.clear();
		}
	}

	/**
	 * position is the flat index across all groups, not childPosition within one group.
	 */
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
	 * Returns the live set, so edits through it change isChecked and getCheckedSize.
	 */
	public Set<Integer> getCheckedPositions() {
		return checkedPositions;
	}

}
