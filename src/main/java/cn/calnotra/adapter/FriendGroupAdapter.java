/*
 * Supplies a two-level friend list: groups are FriendGroupBean entries and children are each
 * group's friendRelations. Each child row looks up its user's UserInfoBean from UserCacheManager
 * by userid and fills a FriendView with it. The list is copied in through the constructor,
 * setFriendGroupList or refresh, and only refresh also tells the list view to redraw.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.view.FriendGroupView;
import cn.calnotra.view.FriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupAdapter  extends BaseExpandableListAdapter {

	private List<FriendGroupBean> mList = null;
	private Context mcontext;

	public FriendGroupAdapter(Context context, List<FriendGroupBean> friendGroupList) {
		mList = new ArrayList<FriendGroupBean>();
		if (friendGroupList != null) {
			mList.addAll(friendGroupList);
		}
		mcontext = context;
	}
	
	/**
	 * Leaves mList null, so the group count is 0 until setFriendGroupList creates the list.
	 */
	public FriendGroupAdapter(Context context) {
		mcontext = context;
	}
	
	public FriendGroupBean get(int index) {
		return mList == null ? null : mList.get(index);
	}

	// 根据用户index获得用户信息
	public Object getChild(int gindex, int index) {
		// Returns null instead of throwing when the list, the group, its relations or the child
		// index is missing or out of range.
		return mList == null ? null : gindex >= mList.size() ? null
				: mList.get(gindex) == null ? null
						: mList.get(gindex).friendRelations == null ? null
						: mList.get(gindex).friendRelations.size() <= index ? null
								: mList.get(gindex).friendRelations.get(index);
	}

	// 获取子项对应好友的userid
	@Override
	public long getChildId(int index, int gindex) {
		// The first argument is the group index and the second the child index, despite their
		// names; the id is the friend's userid, or 0 when any lookup fails.
		if (mList == null) {
			return 0;
		}
		if (index > mList.size()) {
			return 0;
		}
		if (mList.get(index) == null) {
			return 0;
		}
		if (mList.get(index).friendRelations == null) {
			return 0;
		}
		if (mList.get(index).friendRelations.size() <= gindex) {
			return 0;
		} else {
			return mList.get(index).friendRelations.get(gindex).userid;
		}
	}

	// 获取每组成员数量
	@Override
	public int getChildrenCount(int index) {
		// Returns 0 for a group whose friendRelations is null.
		return mList == null ? 0 : mList.get(index).friendRelations == null ? 0
				: mList.get(index).friendRelations.size();
	}
	// 获取父项
	@Override
	public Object getGroup(int index) {
		return mList == null ? null : mList.get(index);

	}
	
	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getGroupId(int index) {

		return index;
	}

	@Override
	public View getGroupView(int index, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		FriendGroupBean friendgroup = mList.get(index);
		if (convertView == null) {
			// Creates a FriendGroupView only when there is no view to reuse; initComponentValue
			// rebinds it for every group.
			convertView = new FriendGroupView(mcontext);
		}
		FriendGroupView friendGroupView = (FriendGroupView) convertView;
		
		friendGroupView.initComponentValue(friendgroup);
		return convertView;
	}
	
	public TextView getTextView(Context context) {
        TextView myTextView = new TextView(context);
        myTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return myTextView;
    }
	
	// Indicates whether the child and group IDs are stable across changes to the
	// underlying data.
	// 标示符调用到ID通知当底层数据改变时是否改变
	@Override
	public boolean hasStableIds() {
		// Group ids are positions and child ids are userids.
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	// 获得某个父项的某个子项

	@Override
	public View getChildView(int index, final int gindex, boolean arg2,
			View convertView, ViewGroup arg4) {

		if (convertView == null) {
			convertView = new FriendView(mcontext);
		}
		// Returns the view without binding when the group or child is missing, so a reused
		// FriendView keeps its previous content.
		if (mList.get(index) == null) {
			return convertView;
		}
		if (mList.get(index).friendRelations == null) {
			return convertView;
		}
		if (mList.get(index).friendRelations.size() <= gindex) {
			return convertView;
		}

		final FriendRelationBean friendRelationBean = mList.get(index).friendRelations .get(gindex);

		final UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(friendRelationBean.userid);

		//return the view of each friend
		final FriendView friendView = (FriendView) convertView;
		// set friend's info
		friendView.initComponentValue(user);
		return convertView;
	}

	/**
	 * Adapter 设置数据
	 * 
	 * @param friendGroupList
	 */
	public void setFriendGroupList(List<FriendGroupBean> friendGroupList) {
		
		// Always copies into the adapter's own list; a null argument leaves it empty.
		if (mList != null) {
			mList.clear();
			if (friendGroupList != null) {
				mList.addAll(friendGroupList);
			}
		} else {
			mList = new ArrayList<FriendGroupBean>();
			if (friendGroupList != null) {
				mList.addAll(friendGroupList);
			}
		}
	}

	/**
	 * 刷新
	 * 
	 * @param friendGroupList
	 */
	public void refresh(List<FriendGroupBean> friendGroupList) {
		this.setFriendGroupList(friendGroupList);
		this.notifyDataSetChanged();
	}
}
