package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.view.DiscussionMemberView;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组成员列表适配器
 * 
 * One DiscussionMemberView a member: avatar, name and signature, with the call and profile
 * buttons the row handles itself.
 */
public class DiscussionMemberListAdapter extends BaseAdapter {

	protected Context mContext;

	protected List<GroupRelationBean> mList = new ArrayList<GroupRelationBean>();

	public DiscussionMemberListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Copies the members into the adapter's own list; null empties it. The caller refreshes the
	 * view afterwards.
	 */
	public void setList(List<GroupRelationBean> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * The list the rows show, so a position indexes it directly.
	 */
	public List<GroupRelationBean> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionMemberView memberView;
		if (convertView instanceof DiscussionMemberView) {
			memberView = (DiscussionMemberView) convertView;
		} else {
			memberView = new DiscussionMemberView(mContext);
		}
		memberView.initComponentValue((GroupRelationBean) getItem(position));
		return memberView;
	}
}
