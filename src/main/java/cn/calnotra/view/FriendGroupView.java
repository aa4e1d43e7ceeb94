package cn.calnotra.view;

import android.content.Context;
import android.view.View;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendNodeBean;

/**
 * Group header of the expandable friend-group list: the group row of the friend list (name and
 * online/all count) without its own expand mark, since the expandable list draws one.
 */
public class FriendGroupView extends FriendGroupNodeView {

	public FriendGroupView(Context context) {
		super(context);
	}

	public void initComponentValue(FriendGroupBean friendGroup) {
		if (friendGroup == null) {
			setNode(null, 0);
			return;
		}
		FriendNodeBean node = new FriendNodeBean(friendGroup);
		node.mChildCount = friendGroup.friendRelations == null ? 0 : friendGroup.friendRelations.size();
		setNode(node, 0);
		mExpandImg.setVisibility(View.GONE);
	}
}
