package cn.calnotra.view;

import android.content.Context;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.util.TextUtil;

/**
 * Friend row of the expandable friend-group list. It is the discussion member row fed with the
 * friend: the memo (or name), avatar and signature, with call and profile buttons.
 */
public class FriendView extends DiscussionMemberView {

	public FriendView(Context context) {
		super(context);
	}

	/**
	 * A null user (not cached yet) leaves the row as it was, like the member row.
	 */
	public void initComponentValue(UserInfoBean user) {
		if (user == null) {
			initComponentValue((GroupRelationBean) null);
			return;
		}
		GroupRelationBean relation = new GroupRelationBean();
		relation.userid = user.userid;
		relation.nbr = user.simbaid;
		relation.sex = user.sex;
		String name = user.getRemark();
		if (TextUtil.isEmpty(name)) {
			name = user.getUnitNickName();
		}
		relation.username = name;
		initComponentValue(relation);
	}
}
