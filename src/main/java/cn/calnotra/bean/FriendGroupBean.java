/*
 * Holds a friend group and its members; the two init methods fill it from the create or delete
 * message and from the rename message.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 好友分组 (t_friendgroup)
 */
public class FriendGroupBean {
	public int fgId;// 分组id
	public String groupName;// 分组名称
	public String oldGroupName;// 修改前的分组名称
	public List<FriendRelationBean> friendRelations;// 组内好友

	public FriendGroupBean() {
	}

	/**
	 * 解析创建、删除分组消息 (group_id, group_name)
	 */
	public void initFriendGroup(Element ele) {
		// A null element leaves every field as it was.
		if (ele != null) {
			this.fgId = RegexUtils.getInt(ele.getAttribute("group_id"));
			this.groupName = ele.getAttribute("group_name");
		}
	}

	/**
	 * 解析修改分组名称消息 (group_id, old_group_name, new_group_name)
	 */
	public void initModifyName(Element ele) {
		if (ele != null) {
			this.fgId = RegexUtils.getInt(ele.getAttribute("group_id"));
			this.oldGroupName = ele.getAttribute("old_group_name");
			// The new name goes into groupName, so after a rename the bean holds the current name,
			// with the previous one in oldGroupName.
			this.groupName = ele.getAttribute("new_group_name");
		}
	}
}
